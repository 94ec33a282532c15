package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One cached month total for an imei and user; its day distances live in bike_month_day.
 */
@DatabaseTable(daoClass = BikeMonthDao.class, tableName = BikeDataMapping.TABLENAME_BIKEMONTH)
public class BikeMonthEntity extends BikeTotalEntity {
    /** Stored days, filled when the month is read back. */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<BikeMonthDayEntity> monthDays;

    /** Days not yet stored; BikeMonthDataDao writes them after the month row. */
    private transient List<BikeMonthDayEntity> fakeMonthDays = new ArrayList<BikeMonthDayEntity>();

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
