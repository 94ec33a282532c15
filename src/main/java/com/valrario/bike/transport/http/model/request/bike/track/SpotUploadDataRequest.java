/*
 * Spot upload request that adds a data string to the summary values inherited from
 * SpotUploadRequest, and can copy those summary values from another request; getUrl returns the
 * same spot upload path as SpotUploadRequestNew.
 */
package com.valrario.bike.transport.http.model.request.bike.track;

import com.valrario.bike.service.gps.data.TrackSpotDto;

import java.util.List;

/**
 * Spot页面模式上传服务器的数据
 */

public class SpotUploadDataRequest extends SpotUploadRequest{
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public SpotUploadDataRequest(){

    }

    public SpotUploadDataRequest(List<TrackSpotDto> data){
    }

    /**
     * Copies eight summary values through the inherited setters, one by one; data is not copied,
     * and a null request throws on its first getter call.
     */
    public void setSpotUploadRequest(SpotUploadRequest request){
        setDistance(request.getDistance());
        setTimeLen(request.getTimeLen());
        setMaxSpeed(request.getMaxSpeed());
        setAvgSpeed(request.getAvgSpeed());
        setCalorie(request.getCalorie());
        setStartTime(request.getStartTime());
        setEndTime(request.getEndTime());
        setDate(request.getDate());
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/gps/spot/upload";
    }
}
