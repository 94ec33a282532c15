package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One cached week total for an imei and user; its day distances live in bike_week_day.
 */
@DatabaseTable(daoClass = BikeWeekDao.class, tableName = BikeDataMapping.TABLENAME_BIKEWEEK)
public class BikeWeekEntity extends BikeTotalEntity {
    /** Stored days, filled when the week is read back. */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<BikeWeekDayEntity> weekDays;

    /** Days not yet stored; BikeWeekDataDao writes them after the week row. */
    private transient List<BikeWeekDayEntity> fakeWeekDays = new ArrayList<BikeWeekDayEntity>();

    public ForeignCollection<BikeWeekDayEntity> getWeekDays() {
        return weekDays;
    }

    public void addFakeWeekDay(BikeWeekDayEntity weekDay) {
        fakeWeekDays.add(weekDay);
    }

    public List<BikeWeekDayEntity> getFakeWeekDays() {
        return fakeWeekDays;
    }
}
