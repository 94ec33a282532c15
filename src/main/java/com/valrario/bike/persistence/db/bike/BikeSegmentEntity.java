package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ride segment of a cached day, linked to its bike_day row.
 */
@DatabaseTable(daoClass = BikeSegmentDao.class, tableName = BikeDataMapping.TABLENAME_BIKESEGMENT)
public class BikeSegmentEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(foreign = true)
    private BikeDayEntity bikeDay;
    @DatabaseField(columnName = BikeDataMapping.AVG_SPEED)
    private String avgSpeed;
    @DatabaseField(columnName = BikeDataMapping.CALORI)
    private String calori;
    @DatabaseField(columnName = BikeDataMapping.DISTANCE)
    private String distance;
    @DatabaseField(columnName = BikeDataMapping.START_TIME)
    private String startTime;
    @DatabaseField(columnName = BikeDataMapping.END_TIME)
    private String endTime;
    @DatabaseField(columnName = BikeDataMapping.MAX_ALTITUDE)
    private String maxAltitude;
    @DatabaseField(columnName = BikeDataMapping.MAX_SPEED)
    private String maxSpeed;
    @DatabaseField(columnName = BikeDataMapping.TIME_LEN)
    private String timeLen;

    public void setBikeDay(BikeDayEntity bikeDay) {
        this.bikeDay = bikeDay;
    }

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
