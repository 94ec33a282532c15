package com.valrario.bike.transport.http.model.request.home;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Home feed: num items dated up to date.
 */
public class HomeV3DataRequest extends ARequest {
    private int num;
    private String date;

    public void setNum(int num) {
        this.num = num;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Home.HOME_V3_DATA;
    }
}
