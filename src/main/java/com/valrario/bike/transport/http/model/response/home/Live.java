package com.valrario.bike.transport.http.model.response.home;

public class Live {
    private String nickname;
    private String pic;

    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }
}
