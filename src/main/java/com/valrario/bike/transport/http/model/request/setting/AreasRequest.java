package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class AreasRequest extends ARequest {
    private int cityId;

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.AREA_AREAS;
    }
}
