package com.valrario.bike.transport.http.model.response.bike.data;

import java.io.Serializable;

public class BikeDayDistance implements Serializable {
    private static final long serialVersionUID = 1L;

    private String date;
    private String distance;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
