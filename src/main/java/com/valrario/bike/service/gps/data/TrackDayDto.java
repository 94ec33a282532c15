/*
 * ORMLite entity for one row of the track_day table, the same name as
 * TrackColumns.TRACK_DAY_TABLE_NAME, holding a day's ride totals; the table annotation names
 * TrackDayDao as its DAO. Column names come from TrackColumns, TrackDayColumns and
 * BaseTrackColumns, whose strings coincide for the shared fields.
 */
package com.valrario.bike.service.gps.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable( daoClass = TrackDayDao.class ,tableName = TrackDayDto.TABLE_NAME)
public class TrackDayDto {
    protected static final String TABLE_NAME = "track_day";
    /**
     * id = true makes dayId a primary key the caller supplies rather than one the database
     * generates, matching the Long key type of TrackDayDao.
     */
    @DatabaseField( id = true, columnName = TrackColumns.DAYID)
    private long dayId;     // id
    @DatabaseField( columnName = TrackDayColumns.TIMELEN )
    private int timeLen;    // time length day
    @DatabaseField( columnName = TrackDayColumns.AVGSPEED )
    private float avgSpeed;  // average speed

    @DatabaseField( columnName = TrackDayColumns.MAXSPEED )
    private float maxSpeed;  // max speed
    @DatabaseField( columnName = TrackDayColumns.DISTANCE )
    private float distance; // last sport segment's distance accumlative
    @DatabaseField( columnName = TrackDayColumns.DATE )
    private Date    date;       // the date
    @DatabaseField( columnName = TrackDayColumns.ISUPLOAD )
    private int isUpload;
    @DatabaseField( columnName = BaseTrackColumns.MINSLOPE )
    private float minSlope;
    @DatabaseField( columnName = TrackDayColumns.MAXSLOPE )
    private float maxSlope;
    @DatabaseField( columnName = TrackDayColumns.MAXALTITUDE )
    private int maxAltitude;
    @DatabaseField( columnName = TrackDayColumns.CALORIE )
    private float calorie;
}
