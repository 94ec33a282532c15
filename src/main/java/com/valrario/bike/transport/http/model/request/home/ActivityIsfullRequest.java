package com.valrario.bike.transport.http.model.request.home;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class ActivityIsfullRequest extends ARequest {
    private int activityId;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Home.ACTIVITY_ISFULL;
    }
}
