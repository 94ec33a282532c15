/*
 * Adapts the AMap location SDK to the MapListsenerBase contract. init stores the context and
 * receiver and builds one AMap listener that forwards each non-null AMap fix to the
 * MapServiceInterface, with this object as its source. startListen lazily creates the proxy and
 * registers that listener for "lbs" updates, and stopListen unregisters and destroys it. init must
 * run before startListen, since startListen reads the stored context and listener.
 */
package com.valrario.bike.service.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class AMapLocationListenerImp extends MapListsenerBase {

	private Context mCtx;
	private LocationManagerProxy mAMapLocationManager;
	private AMapLocationListener mLocLisener;
	private MapServiceInterface mListener;

	@Override
	public void init(MapServiceInterface serviceObj, Context ctx) {
		mCtx = ctx;
		mListener = serviceObj;
		mLocLisener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.e(GpsRecorderService.TAG, "onStatusChanged");

			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.e(GpsRecorderService.TAG, "onProviderEnabled");

			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.e(GpsRecorderService.TAG, "onProviderDisabled");

			}

			@Override
			public void onLocationChanged(Location location) {
				Log.e(GpsRecorderService.TAG, "onLocationChanged");
			}

			@Override
			public void onLocationChanged(AMapLocation location) {
				// Null fixes are dropped without telling the receiver.
				if (location == null) {
					return;
				}
				Log.e(GpsRecorderService.TAG,
						"lat = " + location.getLatitude() + " long= "
								+ location.getLongitude());
				// mListener is null only when init was handed a null receiver.
				if (mListener != null) {
					mListener.doLocationChanged(location,
							AMapLocationListenerImp.this);
				}
			}
		};

	}

	@Override
	public void startListen(long minTm, int minDistance) {
		// While a proxy exists, further calls do nothing, so new minTm or minDistance values take
		// effect only after stopListen.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mCtx);
			mAMapLocationManager.requestLocationData(
					"lbs", minTm, minDistance,
					mLocLisener);
		}
	}

	@Override
	public void stopListen() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(mLocLisener);
			mAMapLocationManager.destroy();
		}
		// Clearing the field makes isManagerReady report false and lets the next startListen build
		// a fresh proxy.
		mAMapLocationManager = null;
	}

	@Override
	public String getMapProviderName() {
		return null;
	}

	@Override
	public LocationManager getLocationManager() {
		// Returns the platform LocationManager, not the AMap proxy, looked up anew on each call.
		return (LocationManager) mCtx
				.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public boolean isManagerReady() {
		return mAMapLocationManager != null;
	}

	@Override
	public void destroy() {

	}
}
