package com.valrario.bike.transport.http.model.response.mine.friends;

public class UserRankInfo {
    private int userId;
    private String nickname;
    private String photo;
    private float distance;
    private String rank;
    private String rankTips;
    private String dayRank;
    private String monthRank;
    private String totalRank;
    private String tip;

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

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRankTips() {
        return rankTips;
    }

    public void setRankTips(String rankTips) {
        this.rankTips = rankTips;
    }

    public String getDayRank() {
        return dayRank;
    }

    public String getMonthRank() {
        return monthRank;
    }

    public String getTotalRank() {
        return totalRank;
    }

    public String getTip() {
        return tip;
    }
}
