package com.valrario.bike.transport.http.model.request.home;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class NewsDetailRequest extends ARequest {
    private int newsId;

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Home.NEWS_DETAIL;
    }
}
