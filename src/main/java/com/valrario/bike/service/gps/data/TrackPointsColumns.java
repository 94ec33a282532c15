/*
 * Deprecated column names and content types for track-point rows: two latitude and longitude
 * pairs, speed, bearing, altitude, accuracy, time, user and sensor. Extending BaseColumns supplies
 * _ID, which is also the default sort order.
 */
package com.valrario.bike.service.gps.data;

import android.net.Uri;
import android.provider.BaseColumns;

@Deprecated
public interface TrackPointsColumns extends BaseColumns {

    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID;
    public static final String TRACKID = "trackid";
    public static final String LATITUDE = "latitude";                      //纬度
    public static final String LONGITUDE = "longitude";         //经度
    public static final String GOOGLELATITUDE = "googlelatitude";                      //纬度
    public static final String GOOGLELONGITUDE = "googlelongitude";
    public static final String SPEED = "speed";         //速度
    public static final String BEARING = "bearing";     //方位
    public static final String DIRECTION = "direction";
    /**
     * The ALTITUDE constant names a column called elevation, so queries should use the constant.
     */
    public static final String ALTITUDE = "elevation"; //海拔
    public static final String ACCURACY = "accuracy"; //精确度
    public static final String TIME = "time";
    public static final String USERID = "userid";
    public static final String SENSOR = "sensor";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valrario.trackpoint";
    public static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.valrario.trackpoint";
    /**
     * Its authority differs from DataResolver.AUTHORITY, so it does not match observers registered
     * under that default.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.valrario/trackpoints");
}
