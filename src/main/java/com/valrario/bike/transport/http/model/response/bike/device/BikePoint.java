package com.valrario.bike.transport.http.model.response.bike.device;

public class BikePoint {
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
