package com.valrario.bike.transport.http.model.response.ridetimeline;

public class RiderReconmmend {
    private int userId;
    private String nickname;
    private String photo;
    private int relation;
    private String district;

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

    public String getDistrict() {
        return district;
    }
}
