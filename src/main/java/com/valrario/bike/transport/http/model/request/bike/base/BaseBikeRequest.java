package com.valrario.bike.transport.http.model.request.bike.base;

import com.valrario.bike.application.AppState;
import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Request about one bike. imei defaults to the current device.
 */
public abstract class BaseBikeRequest extends ARequest {
    private String imei = AppState.currentImei;
    protected String date;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
