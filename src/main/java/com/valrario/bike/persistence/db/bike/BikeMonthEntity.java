package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One cached month total for an imei and user; its day distances live in bike_month_day.
 */
@DatabaseTable(daoClass = BikeMonthDao.class, tableName = BikeDataMapping.TABLENAME_BIKEMONTH)
public class BikeMonthEntity {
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

    /** Stored days, filled when the month is read back. */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<BikeMonthDayEntity> monthDays;

    /** Days not yet stored; BikeMonthDataDao writes them after the month row. */
    private transient List<BikeMonthDayEntity> fakeMonthDays = new ArrayList<BikeMonthDayEntity>();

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

    public ForeignCollection<BikeMonthDayEntity> getMonthDays() {
        return monthDays;
    }

    public void addFakeMonthDay(BikeMonthDayEntity monthDay) {
        fakeMonthDays.add(monthDay);
    }

    public List<BikeMonthDayEntity> getFakeMonthDays() {
        return fakeMonthDays;
    }
}
