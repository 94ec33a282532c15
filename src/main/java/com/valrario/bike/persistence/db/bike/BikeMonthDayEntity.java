package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The distance of one day inside a cached month, linked to its bike_month row.
 */
@DatabaseTable(daoClass = BikeMonthDayDao.class, tableName = BikeDataMapping.TABLENAME_BIKEMONTHDAY)
public class BikeMonthDayEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(foreign = true)
    private BikeMonthEntity bikeMonth;
    @DatabaseField(columnName = BikeDataMapping.DATE)
    private String date;
    @DatabaseField(columnName = BikeDataMapping.DISTANCE)
    private String distance;

    public void setBikeMonth(BikeMonthEntity bikeMonth) {
        this.bikeMonth = bikeMonth;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
