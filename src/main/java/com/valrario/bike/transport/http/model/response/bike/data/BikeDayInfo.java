/*
 * Serializable holder for one day's riding summary. Distance, speeds, maximum altitude and
 * calories are kept as strings as received, while the time length is a long. It has no logic, so
 * callers parse the string fields themselves.
 */
package com.valrario.bike.transport.http.model.response.bike.data;

import java.io.Serializable;

public class BikeDayInfo implements Serializable {
	private static final long serialVersionUID = 1322983008343723246L;

	/**
	 * Stored as strings rather than numbers; null means the value was never set.
	 */
	private String distance;
    /**
     * Defaults to 0 when never assigned.
     */
    private long                timeLen;
    private String maxSpeed;
    private String avgSpeed;
    private String maxAltitude;
    private String calori;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public long getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(long timeLen) {
        this.timeLen = timeLen;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(String maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public String getCalori() {
        return calori;
    }

    public void setCalori(String calori) {
        this.calori = calori;
    }
}
