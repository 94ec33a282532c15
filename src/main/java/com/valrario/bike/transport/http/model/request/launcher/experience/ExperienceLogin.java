package com.valrario.bike.transport.http.model.request.launcher.experience;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class ExperienceLogin extends ARequest {
    private String experienceKey;

    public void setExperienceKey(String experienceKey) {
        this.experienceKey = experienceKey;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Experience.EXPERIENCE_LOGIN;
    }
}
