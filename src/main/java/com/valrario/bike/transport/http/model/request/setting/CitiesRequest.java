/*
 * Holds an inland flag and a province id, both as strings, for a fixed area cities endpoint.
 * Values are stored exactly as set and stay null when never assigned.
 */
package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class CitiesRequest extends ARequest {

    private String inland;
    private String provinceId;

    public String getInland() {
        return inland;
    }

    public void setInland(String inland) {
        this.inland = inland;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    @Override
    public String getUrl() {
        return "https://api.ridehub.example/bike/tools/area/cities";
    }
}
