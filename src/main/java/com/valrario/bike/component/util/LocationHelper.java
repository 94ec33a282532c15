/*
 * Obtains a single location fix from the AMap location service and hands it to a callback. The
 * constructor starts updates immediately and schedules this object as a timeout. Locating ends at
 * the first non-null fix or when the timeout fires, whichever comes first. stopLocating cancels
 * both the pending timeout and the updates, and calling it a second time does nothing further.
 */
package com.valrario.bike.component.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 显示位置工具类
 * 
 */
public class LocationHelper implements AMapLocationListener, Runnable {

	public interface LocationCallback {
		void intlGotLocation(android.location.Location location);
	}

	private Context context;
	private LocationCallback callback;

	private LocationManagerProxy locationManager;

	/**
	 * 最后一次返回的位置
	 */
	private AMapLocation lastLocation;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
	 * run on a thread that has one, such as the main thread.
	 */
	private Handler timeoutHandler = new Handler();

	public LocationHelper(Context context, LocationCallback callback) {
		this.context = context;
		this.callback = callback;

		// The minimum time between updates in milliseconds
		// The minimum distance to change Updates in meters
		locationManager = LocationManagerProxy.getInstance(this.context);
		// Requests updates from the lbs provider at most every 2000 ms or every 10 m, and gives up
		// after 12 s.
		locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		// 超时后停止定位
		timeoutHandler.postDelayed(this, 12000);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first non-null fix is delivered, because stopLocating unregisters this listener
		// right after the callback.
		if (null != location) {
			lastLocation = location;
			callback.intlGotLocation(lastLocation);
			stopLocating();
		}
	}

	public void stopLocating() {
		timeoutHandler.removeCallbacks(this);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Clearing the reference makes repeated stopLocating calls skip the manager.
		locationManager = null;
	}

	@Override
	public void run() {
		// If the timeout fires with no fix, updates stop and the callback is never called, so a
		// caller must not wait on it indefinitely.
		if (lastLocation == null) {
			stopLocating();
		}
	}

}
