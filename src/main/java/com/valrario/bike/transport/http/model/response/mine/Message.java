package com.valrario.bike.transport.http.model.response.mine;

public class Message {
    private int category;
    private int relation;
    private int senderId;
    private String photo;
    private String nickname;
    private String createTime;
    private String content;
    private String coverPic;
    private String title;
    private String item;
    private int itemId;

    public int getCategory() {
        return category;
    }

    public int getRelation() {
        return relation;
    }

    public int getSenderId() {
        return senderId;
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

    public String getCoverPic() {
        return coverPic;
    }

    public String getTitle() {
        return title;
    }

    public String getItem() {
        return item;
    }

    public int getItemId() {
        return itemId;
    }
}
