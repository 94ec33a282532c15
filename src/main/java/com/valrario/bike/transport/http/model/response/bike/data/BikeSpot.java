package com.valrario.bike.transport.http.model.response.bike.data;

import java.io.Serializable;

/** One point of a ride's track; kept in the spot file cache, hence Serializable. */
public class BikeSpot implements Serializable {
    private static final long serialVersionUID = 1L;
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
