package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns of one day's distance inside a cached week or month, shared by bike_week_day and
 * bike_month_day.
 */
public abstract class BikeDayDistanceEntity {
    @DatabaseField(generatedId = true, columnName = BikeDataMapping.ID)
    private long id;
    @DatabaseField(columnName = BikeDataMapping.DATE)
    private String date;
    @DatabaseField(columnName = BikeDataMapping.DISTANCE)
    private String distance;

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
