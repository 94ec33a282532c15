package com.valrario.bike.application.user;

/**
 * The logged-in user held by AppState. The uid is the user id under the name the chat screen reads.
 */
public class UserInfo2 {

    private String userId = "";
    private String nickname = "";
    private String photo = "";
    private String phone = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return userId;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
