package com.valrario.bike.transport.http.model.request.launcher.experience;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class ExperienceLogout extends ARequest {
    @Override
    public String getUrl() {
        return HttpConstant.Experience.EXPERIENCE_LOGOUT;
    }
}
