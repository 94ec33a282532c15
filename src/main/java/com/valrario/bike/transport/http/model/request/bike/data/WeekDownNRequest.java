package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * num weeks of data counting back from date.
 */
public class WeekDownNRequest extends BaseBikeRequest {
    private int userId;
    private int num;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String getUrl() {
        return HttpConstant.BikeData.DATA_WEEK_DOWN_N_URL;
    }
}
