package com.valrario.bike.transport.mqtt.model;

/**
 * One chat message on its way out; mId is the id of its local row.
 */
public class ChatMessage {
    private String content;
    private long time;
    private long mId;
    private long fromId;
    private String fromName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
}
