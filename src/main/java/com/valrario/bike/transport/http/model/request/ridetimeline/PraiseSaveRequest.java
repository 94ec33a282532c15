package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class PraiseSaveRequest extends ARequest {
    private String item;
    private int itemId;
    private int toUserId;
    private int praise;

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.PRAISE_SAVE;
    }
}
