/*
 * Adds no fields to the bike base request; getUrl returns the fixed regain endpoint under device
 * v1.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：撤销退车
 */
public class RregainBikeRequest extends BaseBikeRequest{
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/regain";
    }
}
