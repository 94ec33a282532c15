package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The distance of one day inside a cached week, linked to its bike_week row.
 */
@DatabaseTable(daoClass = BikeWeekDayDao.class, tableName = BikeDataMapping.TABLENAME_BIKEWEEKDAY)
public class BikeWeekDayEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(foreign = true)
    private BikeWeekEntity bikeWeek;
    @DatabaseField(columnName = BikeDataMapping.DATE)
    private String date;
    @DatabaseField(columnName = BikeDataMapping.DISTANCE)
    private String distance;

    public void setBikeWeek(BikeWeekEntity bikeWeek) {
        this.bikeWeek = bikeWeek;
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
