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
public class BikeDayEntity extends BikeFiguresEntity {
    @DatabaseField(columnName = BikeDataMapping.IMEI)
    private String imei;
    @DatabaseField(columnName = BikeDataMapping.USER_ID)
    private String userId;
    /** Millis of the date, filtered with less-than when loading. */
    @DatabaseField(columnName = BikeDataMapping.TIMESTAMP)
    private long timestamp;
    @DatabaseField(columnName = BikeDataMapping.DATE)
    private String date;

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
