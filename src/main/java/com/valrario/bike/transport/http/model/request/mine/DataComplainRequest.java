package com.valrario.bike.transport.http.model.request.mine;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class DataComplainRequest extends ARequest {
    private String startTime;
    private String esn;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    @Override
    public String getUrl() {
        return HttpConstant.User.DATA_COMPLAIN;
    }
}
