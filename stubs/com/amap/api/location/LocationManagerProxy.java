// Stand-in for the AMap location SDK's LocationManagerProxy: hands on fixes from Android's own
// LocationManager to AMapLocationListeners as AMapLocation objects.
package com.amap.api.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    /**
     * Mixed provider: network fixes, plus GPS fixes while GPS is enabled.
     */
    private static final String LBS = "lbs";

    private final Context context;
    private final LocationManager manager;
    private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each call gives a separate proxy, so destroying one leaves the others' listeners alone.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * A negative minTime asks for a single fix: the listener is removed after the first one.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Request request = new Request(provider, minTime, minDistance, listener);
        requests.put(listener, request);
        request.register();
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationData(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request request = requests.remove(listener);
        if (request != null) {
            manager.removeUpdates(request);
        }
    }

    /**
     * Whether the "lbs" provider also uses GPS; requests already made are registered again.
     */
    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
        for (Request request : requests.values()) {
            manager.removeUpdates(request);
            request.register();
        }
    }

    public void destroy() {
        for (Request request : requests.values()) {
            manager.removeUpdates(request);
        }
        requests.clear();
    }

    /**
     * Same as destroy.
     */
    public void destory() {
        destroy();
    }

    /**
     * One listener's registration with the platform manager.
     */
    private final class Request implements LocationListener {
        private final String provider;
        private final long minTime;
        private final float minDistance;
        private final AMapLocationListener listener;

        Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.listener = listener;
        }

        void register() {
            if (LBS.equals(provider)) {
                add(LocationManager.NETWORK_PROVIDER);
                if (gpsEnable) {
                    add(LocationManager.GPS_PROVIDER);
                }
            } else {
                add(provider);
            }
        }

        private void add(String name) {
            // Providers the device lacks are skipped.
            if (manager.getAllProviders().contains(name)) {
                manager.requestLocationUpdates(name, Math.max(0, minTime), minDistance, this, Looper.getMainLooper());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            if (minTime < 0) {
                removeUpdates(listener);
            }
            Geocoder geocoder = Geocoder.isPresent() ? new Geocoder(context) : null;
            listener.onLocationChanged(new AMapLocation(location, geocoder));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
