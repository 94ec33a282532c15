package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class RecordTimeLineReq extends BasePageRequest {
    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.RECORD_TIMELINE;
    }
}
