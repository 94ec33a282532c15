package com.valrario.bike.transport.http.model.request.home;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class ActivityListRequest extends BasePageRequest {
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Home.ACTIVITY_LIST;
    }
}
