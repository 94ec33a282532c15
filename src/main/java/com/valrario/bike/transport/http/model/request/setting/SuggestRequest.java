package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class SuggestRequest extends ARequest {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Setting.ADVICE_HOST;
    }
}
