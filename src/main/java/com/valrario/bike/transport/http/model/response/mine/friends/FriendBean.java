package com.valrario.bike.transport.http.model.response.mine.friends;

public class FriendBean {
    private int userId;
    private String nickname;
    private String photo;
    private float distance;
    private String signature;
    private int has700Device;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getSignature() {
        return signature;
    }

    public int getHas700Device() {
        return has700Device;
    }
}
