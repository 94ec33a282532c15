package com.valrario.bike.transport.http.model.response.launcher.login;

public class Experience {
    private int userId;

    public int getUserId() {
        return userId;
    }
}
