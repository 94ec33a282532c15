package com.valrario.bike.transport.http.model.response.mine.friends;

public class TodayRideData {
    private String distance;
    private String avgSpeed;
    private String maxSpeed;
    private String calori;

    public String getDistance() {
        return distance;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getCalori() {
        return calori;
    }
}
