package com.valrario.bike.service.gps.response;

/**
 * A track point as the server sends it.
 */
public class PointVo {
    private double direction;
    /** yyyy-MM-dd HH:mm:ss */
    private String ptTime;

    public double getDirection() {
        return direction;
    }

    public String getPtTime() {
        return ptTime;
    }
}
