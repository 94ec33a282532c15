/*
 * Adds no fields to the bike base request; getUrl returns the fixed follow open endpoint under
 * device v1.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * APP开启跟随模式
 */
public class FollowOpenRequest extends BaseBikeRequest{
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/follow/open";
    }
}
