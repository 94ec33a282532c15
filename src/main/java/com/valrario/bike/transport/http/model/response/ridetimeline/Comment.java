package com.valrario.bike.transport.http.model.response.ridetimeline;

/**
 * parentId is 0 unless it answers another comment.
 */
public class Comment {
    private int commentId;
    private int userId;
    private String nickname;
    private String photo;
    private String content;
    private long createTime;
    private int parentId;
    private String toNickname;

    public int getCommentId() {
        return commentId;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getParentId() {
        return parentId;
    }

    public String getToNickname() {
        return toNickname;
    }
}
