package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns of a cached week or month total for an imei and user, shared by bike_week and
 * bike_month.
 */
public abstract class BikeTotalEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(columnName = BikeDataMapping.IMEI)
    private String imei;
    @DatabaseField(columnName = BikeDataMapping.USER_ID)
    private String userId;
    /** Millis of the end date, filtered with less-than when loading. */
    @DatabaseField(columnName = BikeDataMapping.TIMESTAMP)
    private long timestamp;
    @DatabaseField(columnName = BikeDataMapping.START_TIME)
    private String start;
    @DatabaseField(columnName = BikeDataMapping.END_TIME)
    private String end;
    @DatabaseField(columnName = BikeDataMapping.DISTANCE)
    private String distance;
    @DatabaseField(columnName = BikeDataMapping.TIME_LEN)
    private String timeLen;
    @DatabaseField(columnName = BikeDataMapping.CALORI)
    private String calori;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(String timeLen) {
        this.timeLen = timeLen;
    }

    public String getCalori() {
        return calori;
    }

    public void setCalori(String calori) {
        this.calori = calori;
    }
}
