package com.valrario.bike.service.gps.utils;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * Registers a GPS status listener and counts the satellites used in the current fix.
 */
public class SatelliteNumCount {
    private final LocationManager mLocationManager;

    public SatelliteNumCount(Context context, GpsStatus.Listener listener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.addGpsStatusListener(listener);
    }

    /**
     * Satellites used in fix for a GPS_EVENT_SATELLITE_STATUS event; -1 for any other event, so
     * it is not taken as "no satellites".
     */
    public int getSatCount(int event) {
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            return -1;
        }
        int count = 0;
        GpsStatus status = mLocationManager.getGpsStatus(null);
        if (status != null) {
            for (GpsSatellite satellite : status.getSatellites()) {
                if (satellite.usedInFix()) {
                    count++;
                }
            }
        }
        return count;
    }
}
