package com.valrario.bike.service.gps.utils;

import android.content.UriMatcher;
import android.net.Uri;

import com.valrario.bike.service.gps.data.DataResolver;

/**
 * URIs of the recording notices sent through DataResolver, and their match codes.
 */
public class GpsUri {
    public static final int TRACK_INSERT = 1;
    public static final int TRACK_CREATE = 2;
    public static final int TRACK_CHG = 3;
    public static final int TRACK_DELETE = 4;
    public static final int LOCATION_CHG = 5;
    public static final int MANY_LOCATION_CHG = 6;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(DataResolver.AUTHORITY, "track_insert", TRACK_INSERT);
        sMatcher.addURI(DataResolver.AUTHORITY, "track_create", TRACK_CREATE);
        sMatcher.addURI(DataResolver.AUTHORITY, "track_chg", TRACK_CHG);
        sMatcher.addURI(DataResolver.AUTHORITY, "track_delete", TRACK_DELETE);
        sMatcher.addURI(DataResolver.AUTHORITY, "location_chg", LOCATION_CHG);
        sMatcher.addURI(DataResolver.AUTHORITY, "many_location_chg", MANY_LOCATION_CHG);
    }

    /**
     * For example "track_chg" gives content://com.valrario.bike/track_chg.
     */
    public static Uri getUriByPath(String path) {
        return Uri.parse("content://" + DataResolver.AUTHORITY + "/" + path);
    }

    /**
     * One of the codes above, or UriMatcher.NO_MATCH (-1) for any other uri.
     */
    public static int getMatchCode(Uri uri) {
        return sMatcher.match(uri);
    }
}
