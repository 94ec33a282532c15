/*
 * Field-less bike request whose single override, getUrl, returns the fixed total-data endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

public class TotalDataRequest extends BaseBikeRequest {
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/data/v1/total";
    }
}
