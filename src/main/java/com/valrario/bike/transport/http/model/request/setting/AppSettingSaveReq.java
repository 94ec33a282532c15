/*
 * Carries two app settings, an int pmsg and a default device string, to a fixed settings save
 * endpoint. Both are plain fields with getters and setters; pmsg is 0 and defaultDevice null until
 * set.
 */
package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class AppSettingSaveReq extends ARequest {

    private int pmsg;
    private String defaultDevice;

    public int getPmsg() {
        return pmsg;
    }

    public void setPmsg(int pmsg) {
        this.pmsg = pmsg;
    }

    public String getDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(String defaultDevice) {
        this.defaultDevice = defaultDevice;
    }

    @Override
    public String getUrl() {
        return "https://api.ridehub.example/bike/app/setting/v1/save";
    }

}
