package com.valrario.bike.service.gps.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Deprecated column set; its CONTENT_URI authority differs from DataResolver.AUTHORITY.
 */
@Deprecated
public interface TrackDayColumns extends BaseColumns {

    /**
     * Default ordering is by the BaseColumns _id column.
     */
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID;
    public static final String TIMELEN = "timeLen";     // time length
    public static final String MAXSPEED = "maxSpeed";
    public static final String AVGSPEED = "avgSpeed";   // average speed
    public static final String DISTANCE = "distance";   // last sport segment's distance accumlative
    public static final String DATE = "date";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valrario.track";
    public static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.valrario.track";
    /**
     * This authority is not the one DataResolver registers observers under.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.valrario/tracks");

    /** the field if everToServer */
    public static final String ISUPLOAD = "isUpload";

    /** min slope value while across the track */
    public static final String MINSLOPE = "minSlope";

    /** maximum slope value while across the track */
    public static final String MAXSLOPE = "maxSlope";

    /** maximum altitude value while across the track */
    public static final String MAXALTITUDE = "maxAltitude";

    /** the field sport calorie */
    public static final String CALORIE = "calorie";

}
