package com.valrario.bike.transport.http.model.response.ridetimeline;

public class RecordDetailResp {
    private int userId;
    private String photo;
    private String nickname;
    private long createTime;
    private String content;
    private int type;
    private String pics;
    private Share share;
    private int commentNum;
    private int praiseNum;
    private int praiseStatus;
    private int favorite;

    public int getUserId() {
        return userId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getPics() {
        return pics;
    }

    public Share getShare() {
        return share;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getPraiseStatus() {
        return praiseStatus;
    }

    public void setPraiseStatus(int praiseStatus) {
        this.praiseStatus = praiseStatus;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
