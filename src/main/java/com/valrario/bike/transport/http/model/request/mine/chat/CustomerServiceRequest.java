package com.valrario.bike.transport.http.model.request.mine.chat;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class CustomerServiceRequest extends ARequest {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Chat.TICKET_CREATE;
    }
}
