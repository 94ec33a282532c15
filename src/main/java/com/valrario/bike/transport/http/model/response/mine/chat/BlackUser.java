package com.valrario.bike.transport.http.model.response.mine.chat;

/**
 * createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class BlackUser {
    private String userId;
    private String createTime;

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
