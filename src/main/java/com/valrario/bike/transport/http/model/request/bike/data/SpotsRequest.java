package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * Track spots of one ride, between begin and end of date.
 */
public class SpotsRequest extends BaseBikeRequest {
    private String startTime;
    private String begin;
    private String end;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    @Override
    public String getUrl() {
        return HttpConstant.BikeData.SPOTS;
    }
}
