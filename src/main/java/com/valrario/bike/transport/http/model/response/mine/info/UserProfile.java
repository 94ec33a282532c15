package com.valrario.bike.transport.http.model.response.mine.info;

public class UserProfile {
    private String userid;
    private String photo;
    private String nickname;

    public String getUserid() {
        return userid;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }
}
