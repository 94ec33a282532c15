package com.valrario.bike.transport.http.model.request.mine;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class MessageNotifyReq extends BasePageRequest {
    @Override
    public String getUrl() {
        return HttpConstant.MESSAGE_V1_NOTIFY;
    }
}
