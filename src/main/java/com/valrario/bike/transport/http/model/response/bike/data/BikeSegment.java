package com.valrario.bike.transport.http.model.response.bike.data;

import java.io.Serializable;

/**
 * One ride of a day. key is its start time "HH:mm:ss"; esn is "gps" for phone rides; isValid 0 marks abnormal data.
 */
public class BikeSegment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String startTime;
    private String endTime;
    private String distance;
    private long timeLen;
    private String avgSpeed;
    private String maxSpeed;
    private String maxAltitude;
    private String calori;
    private String esn;
    private String nickname;
    private int isValid;

    public String getKey() {
        return key;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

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

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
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

    public String getEsn() {
        return esn;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIsValid() {
        return isValid;
    }
}
