package com.valrario.bike.component.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss") and as the screens show
 * them.
 */
public class DateUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Calendar calendarOf(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parseDateToMillis(date));
        return calendar;
    }

    /** "yyyy-MM-dd" to millis; 0 when it does not parse */
    public static long parseDateToMillis(String date) {
        try {
            return new SimpleDateFormat(DATE, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to millis; 0 when it does not parse */
    public static long parseDateTimeToMillis(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String yearOf(String date) {
        return String.valueOf(calendarOf(date).get(Calendar.YEAR));
    }

    public static String monthOf(String date) {
        return String.valueOf(calendarOf(date).get(Calendar.MONTH) + 1);
    }

    public static String dayOfMonth(String date) {
        return String.valueOf(calendarOf(date).get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isCurrentYear(String date) {
        return calendarOf(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int currentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int currentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** yyyy-MM-dd */
    public static String todayDate() {
        return format(DATE, new Date());
    }

    /** yyyy.MM.dd */
    public static String todayDotDate() {
        return format("yyyy.MM.dd", new Date());
    }

    /** the day before a "yyyy-MM-dd" date, same format */
    public static String previousDay(String date) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(DATE, calendar.getTime());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String nowDateTime() {
        return format(DATE_TIME, new Date());
    }

    /** yyyy.MM.dd HH:mm */
    public static String nowDotDateTime() {
        return format("yyyy.MM.dd HH:mm", new Date());
    }

    /** yyyyMMddHHmmss */
    public static String nowCompactTime() {
        return format("yyyyMMddHHmmss", new Date());
    }

    /** a running time: mm:ss, or H:mm:ss from one hour */
    public static String formatSeconds(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /** a total time in seconds as HH:mm:ss */
    public static String formatDuration(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** a moment: HH:mm today, Yesterday HH:mm, M/d HH:mm this year, else with the year */
    public static String formatTimestamp(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Date date = then.getTime();
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy/M/d HH:mm", date);
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format("HH:mm", date);
        } else if (days == 1) {
            return "Yesterday " + format("HH:mm", date);
        }
        return format("M/d HH:mm", date);
    }

    /** a "yyyy-MM-dd HH:mm:ss" time as Just now / N min ago / N h ago, older ones as formatTimestamp */
    public static String formatTimeAgo(Context context, String dateTime) {
        long millis = parseDateTimeToMillis(dateTime);
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "Just now";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + " min ago";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + " h ago";
        }
        return formatTimestamp(context, millis);
    }

    /**
     * The label for a chat message at time, given the last labelled time: empty while within 30 seconds
     * of it (the chat screen's interval), else the message's own time.
     */
    public static String formatTimeRange(Context context, long lastTime, long time) {
        if (Math.abs(time - lastTime) <= 30 * 1000L) {
            return "";
        }
        return formatTimestamp(context, time);
    }
}
