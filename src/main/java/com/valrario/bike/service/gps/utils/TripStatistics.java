package com.valrario.bike.service.gps.utils;

import android.location.Location;

/**
 * Running statistics of one ride, fed fix by fix. Distances in metres, speeds in m/s, times in ms,
 * elevation in metres, bounds in degrees, grades as rise over run.
 */
public class TripStatistics {

    /** Earth mean radius in metres, for the haversine distance. */
    private static final double EARTH_RADIUS = 6371000.0;
    /** Below this speed (m/s) the time between two fixes does not count as moving. */
    private static final double MIN_MOVING_SPEED = 0.5;
    /** Grades are only taken over at least this many metres, to smooth altitude noise. */
    private static final double MIN_GRADE_DISTANCE = 20.0;

    private final long startTime = System.currentTimeMillis();
    private double totalDistance;
    private long movingTime;
    private double maxSpeed;
    private double maxElevation = Double.NEGATIVE_INFINITY;
    private double top = Double.NEGATIVE_INFINITY;
    private double bottom = Double.POSITIVE_INFINITY;
    private double left = Double.POSITIVE_INFINITY;
    private double right = Double.NEGATIVE_INFINITY;
    private double maxGrade;
    private double minGrade;

    private Location lastLocation;
    private Location lastGradeLocation;

    /**
     * Adds one accepted fix. The first fix after construction or pause only sets the start point.
     */
    public void addLocation(Location loc) {
        top = Math.max(top, loc.getLatitude());
        bottom = Math.min(bottom, loc.getLatitude());
        left = Math.min(left, loc.getLongitude());
        right = Math.max(right, loc.getLongitude());
        if (loc.hasAltitude()) {
            maxElevation = Math.max(maxElevation, loc.getAltitude());
        }
        if (lastLocation != null) {
            double distance = distance(lastLocation, loc);
            long time = loc.getTime() - lastLocation.getTime();
            double speed = loc.hasSpeed() ? loc.getSpeed() : (time > 0 ? distance * 1000 / time : 0);
            totalDistance += distance;
            if (time > 0 && speed >= MIN_MOVING_SPEED) {
                movingTime += time;
            }
            maxSpeed = Math.max(maxSpeed, speed);
            updateGrade(loc);
        } else {
            lastGradeLocation = loc;
        }
        lastLocation = loc;
    }

    /**
     * Forgets the last fix, so the way covered while paused is not counted.
     */
    public void pause() {
        lastLocation = null;
    }

    private void updateGrade(Location loc) {
        if (!loc.hasAltitude() || !lastGradeLocation.hasAltitude()) {
            lastGradeLocation = loc;
            return;
        }
        double run = distance(lastGradeLocation, loc);
        if (run >= MIN_GRADE_DISTANCE) {
            double grade = (loc.getAltitude() - lastGradeLocation.getAltitude()) / run;
            maxGrade = Math.max(maxGrade, grade);
            minGrade = Math.min(minGrade, grade);
            lastGradeLocation = loc;
        }
    }

    /**
     * Great-circle (haversine) distance in metres.
     */
    private static double distance(Location from, Location to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public long getMovingTime() {
        return movingTime;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Distance over moving time, 0 before any movement.
     */
    public double getAverageSpeed() {
        return movingTime > 0 ? totalDistance * 1000 / movingTime : 0;
    }

    /**
     * 0 until a fix with altitude arrives.
     */
    public double getMaxElevation() {
        return maxElevation == Double.NEGATIVE_INFINITY ? 0 : maxElevation;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getLeftDegrees() {
        return left == Double.POSITIVE_INFINITY ? 0 : left;
    }

    public double getRightDegrees() {
        return right == Double.NEGATIVE_INFINITY ? 0 : right;
    }

    public double getTopDegrees() {
        return top == Double.NEGATIVE_INFINITY ? 0 : top;
    }

    public double getBottomDegrees() {
        return bottom == Double.POSITIVE_INFINITY ? 0 : bottom;
    }

    public double getMaxGrade() {
        return maxGrade;
    }

    public double getMinGrade() {
        return minGrade;
    }
}
