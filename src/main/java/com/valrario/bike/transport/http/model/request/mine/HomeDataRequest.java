package com.valrario.bike.transport.http.model.request.mine;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class HomeDataRequest extends ARequest {
    @Override
    public String getUrl() {
        return HttpConstant.HOME_V1_DATA;
    }
}
