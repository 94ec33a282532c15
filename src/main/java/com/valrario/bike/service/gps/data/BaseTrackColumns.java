/*
 * Column names shared by the track tables; TrackColumns extends this class to inherit them.
 */
package com.valrario.bike.service.gps.data;

public class BaseTrackColumns {
    public static final String MAXSPEED = "maxSpeed";
    public static final String AVGSPEED = "avgSpeed";
    public static final String DISTANCE = "distance"; // last sport segment's
                                                      // distance accumlative
    public static final String DATE = "date";
    public static final String TIMELEN = "timeLen";
    public static final String ISUPLOAD = "isUpload";
    public static final String USERID = "userid";
    /**
     * TrackDayDto uses this MINSLOPE; its string equals TrackDayColumns.MINSLOPE, so both name one
     * column, as do the other names the two declare alike.
     */
    public static final String MINSLOPE = "minSlope";
    public static final String MAXSLOPE = "maxSlope";
    public static final String MAXALTITUDE = "maxAltitude";
    public static final String CALORIE = "calorie";
    public static final String ID = "id";
    public static final String SEGMENTID ="segmentId";
    public static final String CURSPEED = "curspeed";

}
