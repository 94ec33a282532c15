package com.valrario.bike.service.gps.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers for the phone (GPS) ride recording: GPS switch, formatting, calories and the WGS-84 to
 * GCJ-02 correction used for the map.
 */
public class GpsUtils {

    /** Weight used for calories when the profile has none. */
    private static final int DEFAULT_WEIGHT_KG = 60;

    /** Earth semi-major axis and eccentricity squared of Krasovsky 1940, used by GCJ-02. */
    private static final double GCJ_A = 6378245.0;
    private static final double GCJ_EE = 0.00669342162296594323;

    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings, where the user can switch GPS on.
     */
    public static void openGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getUserID() {
        return AppState.getInstance().getUserId();
    }

    /**
     * One decimal, for example 12.345 gives "12.3".
     */
    public static String doubleToString(double value) {
        return new DecimalFormat("0.0").format(value);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to seconds since the epoch; 0 when the text cannot be parsed.
     */
    public static Long dateStringToLongInSeconds(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static long getSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * Seconds as "HH:mm:ss", for example 3725 gives "01:02:05".
     */
    public static String FormatMiss(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * kcal = MET x weight (kg) x hours, with the cycling MET picked by the average speed in km/h.
     */
    public static double calculateCalories(double kmh, double hours) {
        double met;
        if (kmh <= 0) {
            return 0;
        } else if (kmh < 16) {
            met = 4.0;
        } else if (kmh < 19) {
            met = 6.8;
        } else if (kmh < 22) {
            met = 8.0;
        } else if (kmh < 25) {
            met = 10.0;
        } else if (kmh < 30) {
            met = 12.0;
        } else {
            met = 15.8;
        }
        int weight = AppState.getInstance().getWeight();
        return met * (weight > 0 ? weight : DEFAULT_WEIGHT_KG) * hours;
    }

    /**
     * "yyyy-MM-dd" to "MM/dd"; the text is returned unchanged when it cannot be parsed.
     */
    public static String dateToMonthDay(String date) {
        try {
            return new SimpleDateFormat("MM/dd", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Picture for a ride of the given length in km.
     */
    public static int getDrawableByDistance(float km) {
        if (km < 5) {
            return R.drawable.ride_past_short;
        } else if (km < 20) {
            return R.drawable.ride_past_middle;
        }
        return R.drawable.ride_past_long;
    }

    /**
     * The past_tips text filled with the share of riders a ride of this length in km goes past.
     */
    public static String getPastTipsByDistance(float km, Context context) {
        String percent;
        if (km < 1) {
            percent = "10%";
        } else if (km < 5) {
            percent = "30%";
        } else if (km < 10) {
            percent = "50%";
        } else if (km < 20) {
            percent = "70%";
        } else if (km < 50) {
            percent = "90%";
        } else {
            percent = "99%";
        }
        return String.format(context.getResources().getString(R.string.past_tips), percent);
    }

    /**
     * WGS-84 (GPS) to GCJ-02 (the offset the Chinese maps use); points outside China are returned
     * unchanged.
     */
    public static Point correctionLatLng(Point point) {
        double lat = point.getLat();
        double lon = point.getLon();
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return point;
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - GCJ_EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (GCJ_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        Point result = new Point();
        result.setLat(lat + dLat);
        result.setLon(lon + dLon);
        return result;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
