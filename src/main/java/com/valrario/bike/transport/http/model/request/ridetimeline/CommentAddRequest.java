package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * item is a BusinessType desc; parentId and toUserId are 0 for a new comment.
 */
public class CommentAddRequest extends ARequest {
    private String item;
    private int itemId;
    private String content;
    private int parentId;
    private int toUserId;

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.COMMENT_ADD;
    }
}
