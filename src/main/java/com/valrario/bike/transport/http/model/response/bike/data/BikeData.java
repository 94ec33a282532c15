/*
 * Response data extending ArrayData of BikeSegment with a date string and an info object typed as
 * BikeDayInfo or a subclass. Callers get the day info in its concrete type without casting.
 */
package com.valrario.bike.transport.http.model.response.bike.data;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

import java.io.Serializable;

public class BikeData<T extends BikeDayInfo> extends ArrayData<BikeSegment> implements Serializable {
    private static final long serialVersionUID = -86598618407927514L;
    private String              date;
    private T info;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }
}
