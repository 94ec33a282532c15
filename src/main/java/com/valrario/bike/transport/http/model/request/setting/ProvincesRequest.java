/*
 * Request carrying a single inland string for a fixed area provinces endpoint; inland stays null
 * unless set.
 */
package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class ProvincesRequest extends ARequest {

    private String inland;

    public String getInland() {
        return inland;
    }

    public void setInland(String inland) {
        this.inland = inland;
    }

    @Override
    public String getUrl() {
        return "https://api.ridehub.example/bike/tools/area/provinces";
    }
}
