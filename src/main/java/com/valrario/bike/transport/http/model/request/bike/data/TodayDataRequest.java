/*
 * Bike request for today's data that carries a user id alongside the inherited fields and returns
 * the v2 today endpoint from getUrl.
 */
package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 当天数据
 */
public class TodayDataRequest extends BaseBikeRequest {
    private int userId;

    public int getUserId() {
        return userId;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public TodayDataRequest setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/data/v2/today";
    }
}
