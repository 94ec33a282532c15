package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class DeviceCodeSaveReq extends ARequest {
    private String bleAddr;
    private String iccid;
    private String esn;

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Device.BIKE_DEVICE_CODE_SAVE;
    }
}
