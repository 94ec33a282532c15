package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One cached day of ride data for an imei and user; its segments live in bike_segment.
 */
@DatabaseTable(daoClass = BikeDayDao.class, tableName = BikeDataMapping.TABLENAME_BIKEDAY)
public class BikeDayEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(columnName = BikeDataMapping.IMEI)
    private String imei;
    @DatabaseField(columnName = BikeDataMapping.USER_ID)
    private String userId;
    /** Millis of the date, filtered with less-than when loading. */
    @DatabaseField(columnName = BikeDataMapping.TIMESTAMP)
    private long timestamp;
    @DatabaseField(columnName = BikeDataMapping.DATE)
    private String date;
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

    /** Stored segments, filled when the day is read back. */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<BikeSegmentEntity> segments;

    /** Segments not yet stored; BikeDataDao writes them after the day row. */
    private transient List<BikeSegmentEntity> fakeSegment = new ArrayList<BikeSegmentEntity>();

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public ForeignCollection<BikeSegmentEntity> getSegments() {
        return segments;
    }

    public void addSegment(BikeSegmentEntity segment) {
        fakeSegment.add(segment);
    }

    public List<BikeSegmentEntity> getFakeSegment() {
        return fakeSegment;
    }
}
