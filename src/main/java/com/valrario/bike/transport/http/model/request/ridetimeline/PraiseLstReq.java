package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class PraiseLstReq extends BasePageRequest {
    private String item;
    private int itemId;

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.PRAISE_LIST;
    }
}
