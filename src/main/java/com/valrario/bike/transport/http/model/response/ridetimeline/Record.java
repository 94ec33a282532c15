package com.valrario.bike.transport.http.model.response.ridetimeline;

import java.util.ArrayList;

public class Record {
    private int recordId;
    private int userId;
    private int viewType;
    private String photo;
    private String nickname;
    private String createTime;
    private String content;
    private String pics;
    private String picSizes;
    private String picSize;
    private Share share;
    private int commentNum;
    private ArrayList<Comment> commentList;
    private int praiseNum;
    private int praiseStatus;

    public int getRecordId() {
        return recordId;
    }

    public int getUserId() {
        return userId;
    }

    public int getViewType() {
        return viewType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getPics() {
        return pics;
    }

    public String getPicSizes() {
        return picSizes;
    }

    public String getPicSize() {
        return picSize;
    }

    public Share getShare() {
        return share;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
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
}
