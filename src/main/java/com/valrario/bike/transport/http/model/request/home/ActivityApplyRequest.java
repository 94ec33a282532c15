package com.valrario.bike.transport.http.model.request.home;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class ActivityApplyRequest extends ARequest {
    private int activityId;
    private int userId;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Home.ACTIVITY_APPLY;
    }
}
