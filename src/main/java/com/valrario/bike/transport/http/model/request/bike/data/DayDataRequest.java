/*
 * Adds no fields to the bike base request and overrides getUrl to return the fixed day-data
 * endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

public class DayDataRequest extends BaseBikeRequest {
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/data/v1/day";
    }
}
