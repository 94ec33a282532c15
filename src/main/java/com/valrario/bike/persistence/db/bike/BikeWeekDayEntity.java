package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The distance of one day inside a cached week, linked to its bike_week row.
 */
@DatabaseTable(daoClass = BikeWeekDayDao.class, tableName = BikeDataMapping.TABLENAME_BIKEWEEKDAY)
public class BikeWeekDayEntity extends BikeDayDistanceEntity {
    @DatabaseField(foreign = true)
    private BikeWeekEntity bikeWeek;

    public void setBikeWeek(BikeWeekEntity bikeWeek) {
        this.bikeWeek = bikeWeek;
    }
}
