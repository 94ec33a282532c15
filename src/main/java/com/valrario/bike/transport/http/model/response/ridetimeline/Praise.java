package com.valrario.bike.transport.http.model.response.ridetimeline;

public class Praise {
    private int userId;
    private String nickname;
    private String photo;
    private int relation;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
