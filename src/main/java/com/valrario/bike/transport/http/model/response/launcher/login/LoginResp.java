package com.valrario.bike.transport.http.model.response.launcher.login;

/**
 * process2 is 1 once the profile is filled in.
 */
public class LoginResp {
    private String userId;
    private String nickName;
    private String photo;
    private String phone;
    private int process;
    private int process2;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public int getProcess() {
        return process;
    }

    public int getProcess2() {
        return process2;
    }
}
