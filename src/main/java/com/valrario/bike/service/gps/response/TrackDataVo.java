package com.valrario.bike.service.gps.response;

/**
 * A ride segment as the server sends it; speeds in km/h, times as yyyy-MM-dd HH:mm:ss.
 */
public class TrackDataVo {
    private double avgSpeed;
    private double maxSpeed;
    private String startTime;
    private String endTime;

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
