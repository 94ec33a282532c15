package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class RecordDetailRequest extends ARequest {
    private int recordId;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.RECORD_DETAIL;
    }
}
