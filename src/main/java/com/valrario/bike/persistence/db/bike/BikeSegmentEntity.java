package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ride segment of a cached day, linked to its bike_day row.
 */
@DatabaseTable(daoClass = BikeSegmentDao.class, tableName = BikeDataMapping.TABLENAME_BIKESEGMENT)
public class BikeSegmentEntity extends BikeFiguresEntity {
    @DatabaseField(foreign = true)
    private BikeDayEntity bikeDay;
    @DatabaseField(columnName = BikeDataMapping.START_TIME)
    private String startTime;
    @DatabaseField(columnName = BikeDataMapping.END_TIME)
    private String endTime;

    public void setBikeDay(BikeDayEntity bikeDay) {
        this.bikeDay = bikeDay;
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
}
