/*
 * Plain mutable holder for one pushed message: a type string, a ptime string and a message id,
 * plus one reference for each of six payload kinds (notice, activity, device, one-to-one chat,
 * group chat, comment). Fields start null and change only through the setters, and getters return
 * them as stored. Nothing here links the type string to which payload is filled, so callers must
 * null-check a payload before using it.
 */
package com.valrario.bike.transport.selrerix.model;

public class SelrerixMsg {

    private String type;
    /**
     * Kept as a string; no parsing or format check happens in this class.
     */
    private String ptime;
    private String msgId;
    /**
     * The payload fields are independent; setting one leaves the others as they were.
     */
    private Notice notice;
    private PushActivity activity;
    private PushDevice device;
    private OneChat oneChat;
    private GroupChat groupChat;
    private PushComment comment;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(final String ptime) {
        this.ptime = ptime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(final Notice notice) {
        this.notice = notice;
    }

    public PushActivity getActivity() {
        return activity;
    }

    public void setActivity(final PushActivity activity) {
        this.activity = activity;
    }

    public PushDevice getDevice() {
        return device;
    }

    public void setDevice(final PushDevice device) {
        this.device = device;
    }

    public OneChat getOneChat() {
        return oneChat;
    }

    public void setOneChat(final OneChat oneChat) {
        this.oneChat = oneChat;
    }

    public GroupChat getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(final GroupChat groupChat) {
        this.groupChat = groupChat;
    }

    public PushComment getComment() {
        return comment;
    }

    public void setComment(final PushComment comment) {
        this.comment = comment;
    }
}
