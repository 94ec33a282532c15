/*
 * Bike request for the week up n endpoint that holds a count, a user id and a Date marked
 * IgnoreField; setting the Date also rewrites the inherited date string as a four-digit year,
 * month and day joined by hyphens.
 */
package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.model.annotation.IgnoreField;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeekUpNRequest extends BaseBikeRequest{
    @IgnoreField
    private Date time;
    private int num;
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
        // Formats in the default time zone, so the string follows the device's calendar day; a
        // null time throws after time is stored but before date changes.
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/data/v1/week/up/n";
    }
}
