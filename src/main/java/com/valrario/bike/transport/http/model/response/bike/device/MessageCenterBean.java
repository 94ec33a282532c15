package com.valrario.bike.transport.http.model.response.bike.device;

public class MessageCenterBean {
    private String content;
    private String createTime;
    private String photo;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPhoto() {
        return photo;
    }
}
