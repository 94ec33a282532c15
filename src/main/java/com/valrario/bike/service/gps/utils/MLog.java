package com.valrario.bike.service.gps.utils;

import android.util.Log;

/**
 * Debug logging for the GPS recording code.
 */
public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
