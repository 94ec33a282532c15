package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class RecordAddRequest extends ARequest {
    private String content;
    private String tags;
    private String pic;
    private String pics;
    private String picSize;
    private String picSizes;
    private String picAngles;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }

    public void setPicSizes(String picSizes) {
        this.picSizes = picSizes;
    }

    public void setPicAngles(String picAngles) {
        this.picAngles = picAngles;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.RECORD_ADD;
    }
}
