package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The distance of one day inside a cached month, linked to its bike_month row.
 */
@DatabaseTable(daoClass = BikeMonthDayDao.class, tableName = BikeDataMapping.TABLENAME_BIKEMONTHDAY)
public class BikeMonthDayEntity extends BikeDayDistanceEntity {
    @DatabaseField(foreign = true)
    private BikeMonthEntity bikeMonth;

    public void setBikeMonth(BikeMonthEntity bikeMonth) {
        this.bikeMonth = bikeMonth;
    }
}
