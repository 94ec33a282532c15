/*
 * Holds a period's riding totals and a list of per-day distances. build turns that list into chart
 * arrays: day-of-month labels, integer distances and their maximum. Call build after dayList is
 * set and before getDays, getDayDistance or getMaxY; until then those return null, null and 0.
 */
package com.valrario.bike.transport.http.model.response.bike.data;

import android.util.Log;

import com.valrario.bike.component.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BikeTotalInfo implements Serializable {
    private static final long serialVersionUID = -7579009126134064102L;

    private String start;
    private String end;
    private ArrayList<BikeDayDistance> dayList;

    private String distance;
    private long        timeLen;
    private String calori;
    /**
     * Filled by build; while null, build has not run on a list yet, and build uses this to decide
     * whether to run.
     */
    private String[]    date;
    private int[]       dataOfDistance;
    /**
     * Starts at 0, so for an empty list or all-zero distances getMaxY returns 0.
     */
    private int         maxDataOfDistance;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public ArrayList<BikeDayDistance> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<BikeDayDistance> dayList) {
        this.dayList = dayList;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public long getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(long timeLen) {
        this.timeLen = timeLen;
    }

    public String getCalori() {
        return calori;
    }

    public void setCalori(String calori) {
        this.calori = calori;
    }

    public int getMaxY() {
        return maxDataOfDistance;
    }

    public String[] getDays() {
        return date;
    }

    public int[] getDayDistance() {
        return dataOfDistance;
    }

    public void build() {
        // Runs only once per instance: after the first pass date is non-null, so later calls, even
        // after setDayList, keep the old arrays.
        if (dayList != null && date == null) {
            int size = dayList.size();
            date = new String[size];
            dataOfDistance = new int[size];

            for (int i = 0; i < size; i++) {
                BikeDayDistance bdd = dayList.get(i);
                date[i] = DateUtils.dayOfMonth(bdd.getDate());
                // Parses the distance string and truncates toward zero, so "12.8" becomes 12; a
                // non-numeric string throws NumberFormatException.
                dataOfDistance[i] = Float.valueOf(bdd.getDistance()).intValue();
                if (dataOfDistance[i] > maxDataOfDistance) {
                    maxDataOfDistance = dataOfDistance[i];
                }
                Log.d("BikeTotalInfo", "day[" + i + "]=" + date[i] + ";dayDis[" + i + "]=" + dataOfDistance[i]);
            }
        }
    }
}
