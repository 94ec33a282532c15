/*
 * Opens the bike app's SQLite database through ORMLite and shares one helper among callers,
 * counting each getHelper call against close. onCreate creates a table for each listed bike, chat,
 * rank and track class, and onUpgrade repeats that creation. getBasicDao hands out DAOs for those
 * classes.
 */
package com.valrario.bike.persistence.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valrario.bike.persistence.db.bike.BikeDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthEntity;
import com.valrario.bike.persistence.db.bike.BikeSegmentEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekDayEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekEntity;
import com.valrario.bike.persistence.db.chat.BlackEntity;
import com.valrario.bike.persistence.db.chat.BlackedEntity;
import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.persistence.db.chat.ThreadEntity;
import com.valrario.bike.persistence.db.rank.TodayRankEntity;
import com.valrario.bike.persistence.db.rank.TotalRankEntity;
import com.valrario.bike.persistence.db.rank.WeekRankEntity;
import com.valrario.bike.service.gps.data.TrackDayDto;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.service.gps.data.TrackSpotDto;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseDBHelper extends OrmLiteSqliteOpenHelper{
    /**
     * Passed to the open helper; raising it makes Android call onUpgrade on an existing database.
     */
    private static final int DATABASE_VERSION = 31;
    /**
     * Counts outstanding getHelper calls; shared by all callers through the static field.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static final int VER_20150130=31;
    public static  BaseDBHelper helper;

    public BaseDBHelper(Context context){
         super(context, "700bike.db", null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; every call, including the
     * first, adds one use that a later close must release.
     */
    public synchronized static BaseDBHelper getHelper(Context context){
        if(helper==null){
            helper=new BaseDBHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * A failed creation is only printed, so onCreate goes on to the next table.
     */
    private <T> void createTable(Class<T> clazz){
        try {
            TableUtils.createTable(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createTable(BikeDayEntity.class);
        createTable(BikeSegmentEntity.class);
        createTable(BikeWeekEntity.class);
        createTable(BikeWeekDayEntity.class);
        createTable(BikeMonthEntity.class);
        createTable(BikeMonthDayEntity.class);
        createTable(ThreadEntity.class);
        createTable(MessageEntity.class);
        createTable(BlackEntity.class);
        createTable(BlackedEntity.class);
        createTable(TodayRankEntity.class);
        createTable(WeekRankEntity.class);
        createTable(TotalRankEntity.class);
        createTable(TrackSpotDto.class);
        createTable(TrackSegmentDto.class);
        createTable(TrackDayDto.class);
    }

    /**
     * Only the close that brings the count to zero closes the database and clears helper, so the
     * next getHelper opens a new instance. Example: two getHelper calls then one close leave the
     * count at 1 and the database open.
     */
    @Override
    public void close() {
        if(usageCounter.decrementAndGet()==0){
            super.close();
            this.helper=null;
        }
    }

    /**
     * On upgrade, reruns onCreate without dropping or altering the tables already there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {
        onCreate(sqLiteDatabase,connectionSource);
    }

    /**
     * Returns the DAO ORMLite builds for clazz, cast to the caller's type D, or null if building
     * it throws.
     */
    public<D extends Dao<T,?>,T> D getBasicDao(Class<T> clazz){
        D dao=null;
        try {
            dao = getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }
}
