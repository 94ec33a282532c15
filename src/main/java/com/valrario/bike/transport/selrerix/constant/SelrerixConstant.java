/*
 * Holds the push type codes that SelrerixPushReceiver switches on, the comment-refresh action
 * string, and alias and topic names.
 */
package com.valrario.bike.transport.selrerix.constant;

public class SelrerixConstant {
    /**
     * Must match the action SelrerixPushReceiver broadcasts when it asks the message list to refresh.
     */
    public static final String REFRESH_COMMENT_LIST = "refresh_comment_list";
    /**
     * Type codes are matched against the parsed "type" field; the receiver acts on 700–702,
     * 714–717, 720 and 721 and ignores the others.
     */
    public static final int TYPE_ACTIVITY = 714;
    public static final int TYPE_APP_UPDATE = 717;
    public static final int TYPE_COMMENT = 720;
    public static final int TYPE_COMMENT_REPLY = 721;
    public static final int TYPE_DEVICE_FOLLOWING = 702;
    public static final int TYPE_DEVICE_UPDATE = 716;
    public static final int TYPE_DROP_WARNNING = 704;
    public static final int TYPE_DRUM_BROKEN = 703;
    public static final int TYPE_FOLLOW = 723;
    public static final int TYPE_FORWARD = 724;
    public static final int TYPE_GROUPCHAT = 726;
    public static final int TYPE_LOW_BATTERY_WARNNING = 701;
    public static final int TYPE_ONECHAT = 725;
    public static final int TYPE_ORDER = 715;
    public static final int TYPE_PRAISE = 722;
    public static final int TYPE_VIBRATE_WARNNING = 700;
    public static final String SELRERIX_ALIAS = "my_alias_";
    public static final String SELRERIX_TOPIC = "android_topic";
}
