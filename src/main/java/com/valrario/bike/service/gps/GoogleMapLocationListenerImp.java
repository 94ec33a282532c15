/*
 * Feeds fixes from the platform LocationManager to a MapServiceInterface. init builds two
 * listeners. The location listener forwards each non-null fix, and sends a null location when a
 * provider is disabled. The GPS status listener, on satellite status events, asks
 * SatelliteNumCount for a count and calls dontLocation when it is zero. startListen picks the best
 * enabled provider by accuracy and power criteria and registers the location listener. stopListen
 * removes both listeners and drops the cached manager. getLocationManager shares that cached
 * manager with startListen.
 */
package com.valrario.bike.service.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.GpsStatus.Listener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.valrario.bike.service.gps.utils.SatelliteNumCount;

public class GoogleMapLocationListenerImp extends MapListsenerBase {

	private LocationListener mLocationListener;
	private LocationManager mLocationManager;
	private Context mContext;
	private Listener mStatusListener;
	private MapServiceInterface mListener;
	private SatelliteNumCount mSatelliteNum;

	@Override
	public void init(MapServiceInterface mapService, Context ctx) {
		mContext = ctx;
		mListener = mapService;

		mLocationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.i("Map", "status = " + status);
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.i("Map", "Provider被enable时触发此函数，比如GPS被打开");
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.i("Map", "Provider被disable时触发此函数，比如GPS被关闭");
				// Reports a null location, with this object as its source, when a provider is
				// switched off.
				mListener.doLocationChanged(null,
						GoogleMapLocationListenerImp.this);
			}

			@Override
			public void onLocationChanged(Location loc) {
				if (loc != null && mListener != null) {
					loc.getLatitude();
					loc.getLongitude();
					mListener.doLocationChanged(loc,
							GoogleMapLocationListenerImp.this);
					Log.e("Map", "Location changed : Lat: " + loc.getLatitude()
							+ " Lng: " + loc.getLongitude());
				}
			}
		};

		mStatusListener = new Listener() {

			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					Log.i("Map", "GPS_EVENT_STARTED");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.i("Map", "GPS_EVENT_STOPPED");
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					Log.i("Map", "GPS_EVENT_FIRST_FIX");
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// mSatelliteNum is assigned only at the end of init, so this guard skips
					// events arriving before then.
					if (mSatelliteNum != null) {
						int satNum = mSatelliteNum.getSatCount(event);
						// Only a count of zero is reported; any nonzero count is ignored.
						if (satNum == 0) {
							mListener.dontLocation();
						}
					}
					break;
				}
			}

		};

		// Built after mStatusListener exists because it is handed that listener.
		mSatelliteNum = new SatelliteNumCount(mContext, mStatusListener);
	}

	@Override
	public void startListen(long minTm, int minDistance) {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置定位的精度
		criteria.setAltitudeRequired(true);// 设置需不要海拔高度
		criteria.setBearingRequired(true);// 设置需不要方位信息
		criteria.setCostAllowed(true);// 设置是否允许运营商收费
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置对电源的需求
		// Passing true limits the choice to enabled providers. For example, with GPS and network
		// both off this yields null, so nothing is registered, yet isManagerReady already reports
		// true.
		String provider = mLocationManager.getBestProvider(criteria, true);
		if (provider == null) {
			return;
		}
		// The platform replaces an earlier request made with the same listener, so repeated calls
		// update minTm and minDistance rather than adding registrations.
		mLocationManager.requestLocationUpdates(provider, minTm, minDistance,
				mLocationListener);
	}

	@Override
	public boolean isManagerReady() {
		return mLocationManager != null;
	}

	@Override
	public String getMapProviderName() {

		return null;
	}

	@Override
	public LocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager;
	}

	@Override
	public void stopListen() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager.removeGpsStatusListener(mStatusListener);
			// isManagerReady reports false until startListen or getLocationManager fetches the
			// manager again.
			mLocationManager = null;
		}
	}

	@Override
	public void destroy() {

	}

}
