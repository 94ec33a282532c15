/*
 * Standalone request for the spot upload path that holds ride summary values beside a data string
 * of track points. The summary fields are set one by one through their setters, while data is
 * built from a list of points by transformPointToString or set directly. Until one of those runs,
 * data stays null, and each numeric field keeps its default of 0. Each call to
 * transformPointToString replaces data entirely rather than appending to it.
 */
package com.valrario.bike.transport.http.model.request.bike.track;

import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.transport.http.model.request.base.ARequest;

import java.util.List;

/**
 * Spot页面模式上传服务器的数据
 */

public class SpotUploadRequestNew extends ARequest {

    private String data;
    private String distance;
    private int timeLen;
    private String maxSpeed;
    private String avgSpeed;
    private String date;
    private int maxAltitude; //最大海拔
    private long startTime;
    private long endTime;
    private String calorie;


    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(int maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Writes the points as a nested bracket list, one inner list of eleven values per point in
     * loop order; for example, two points give
     * "[[lng,lat,0.0,0.0,time,speed,alt,dir,h,v,floor],[...]]". A null list throws on iteration.
     */
    public void transformPointToString(List<TrackSpotDto> oriPoints) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (TrackSpotDto spot : oriPoints) {
            builder.append("[");
            // The order of these appends fixes each value's position in the inner list; reordering
            // them changes the position of every later value.
            builder.append(spot.oriLng);      //经度原始点
            builder.append(",");
            builder.append(spot.oriLat);      //纬度原始点
            builder.append(",");
            // The two metre slots are written as the literal 0.0, not taken from the point.
            builder.append((double)0);        //米级经度
            builder.append(",");
            builder.append((double)0);        //米级纬度
            builder.append(",");
            builder.append(spot.ptime);     //点时间
            builder.append(",");
            builder.append(spot.speed);     //速度
            builder.append(",");
            builder.append(spot.altitude);  //海拔
            builder.append(",");
            builder.append(spot.direction); //角度
            builder.append(",");
            builder.append(spot.horAccuracy);     //水平精度
            builder.append(",");
            builder.append(spot.verAccuracy);     //垂直精度
            builder.append(",");
            builder.append(spot.floor);      //楼层
            builder.append("]");
            builder.append(",");
        }
        // Cuts off the comma left after the last point; an empty list gives "[]".
        String tmp = oriPoints.isEmpty() ? builder.toString() : builder.substring(0, builder.lastIndexOf(","));
        // Closes the outer bracket opened before the loop; for an empty list, tmp is "[" and data
        // becomes "[]".
        data = new StringBuilder(tmp).append("]").toString();
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/gps/spot/upload";
    }
}
