package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;

/**
 * The ride figures of a cached day or of one of its segments, shared by bike_day and bike_segment.
 */
public abstract class BikeFiguresEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(columnName = BikeDataMapping.AVG_SPEED)
    private String avgSpeed;
    @DatabaseField(columnName = BikeDataMapping.CALORI)
    private String calori;
    @DatabaseField(columnName = BikeDataMapping.DISTANCE)
    private String distance;
    @DatabaseField(columnName = BikeDataMapping.MAX_ALTITUDE)
    private String maxAltitude;
    @DatabaseField(columnName = BikeDataMapping.MAX_SPEED)
    private String maxSpeed;
    @DatabaseField(columnName = BikeDataMapping.TIME_LEN)
    private String timeLen;

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getCalori() {
        return calori;
    }

    public void setCalori(String calori) {
        this.calori = calori;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(String maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(String timeLen) {
        this.timeLen = timeLen;
    }
}
