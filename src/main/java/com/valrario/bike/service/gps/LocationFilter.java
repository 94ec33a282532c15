package com.valrario.bike.service.gps;

import android.location.Location;

/**
 * Rejects fixes that are too inaccurate, stale, or imply an impossible jump from the last
 * accepted fix.
 */
public class LocationFilter {
    /** Fixes less accurate than this many metres are dropped. */
    private static final float MAX_ACCURACY = 50f;
    /** A jump faster than this (m/s, about 108 km/h) from the last fix is taken as noise. */
    private static final float MAX_SPEED = 30f;

    private Location mLastLocation;

    /**
     * Returns true and remembers the fix when it is usable.
     */
    public boolean accept(Location loc) {
        if (loc == null || (loc.hasAccuracy() && loc.getAccuracy() > MAX_ACCURACY)) {
            return false;
        }
        if (mLastLocation != null) {
            long time = loc.getTime() - mLastLocation.getTime();
            if (time <= 0) {
                return false;
            }
            if (mLastLocation.distanceTo(loc) * 1000 / time > MAX_SPEED) {
                return false;
            }
        }
        mLastLocation = loc;
        return true;
    }

    public void Reset() {
        mLastLocation = null;
    }
}
