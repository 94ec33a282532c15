package com.valrario.bike.persistence.db.chat;

import android.provider.BaseColumns;

/**
 * 功能描述: 表结构
 */
public interface ChatMapping extends BaseColumns {
	/** 未读数 */
	public static final String UNREAD_CNT = "unread_cnt";
	/** 最新的消息内容 */
	public static final String LASTEST_MSG_CONTENT = "lastest_msg_content";
	/** 时间戳 */
	public static final String TIMESTAMP = "timestamp";
	/** 消息类型 */
	public static final String TYPE = "type";
	/** 发送状态 */
	public static final String SEND_STATUS = "send_status";
	/** 确认 */
	public static final String CONFIRM = "confirm";
	/** 是否已读 */
	public static final String READ = "read";
	/** 内容 语音或文字 */
	public static final String CONTENT = "content";
	/** 内容类型 */
	public static final String CONTENT_TYPE = "content_type";
	/** 会话id */
	public static final String SESSIONID = "session_id";
	/** 我的ID */
	public static final String SELFID = "self_id";
	/** 对方的ID */
	public static final String OTHERID = "other_id";
	/** 当前用户id */
	public static final String CUR_USERID = "cur_userid";
	/** 黑名单用户id */
	public static final String BLACK_USERID = "black_userid";
	/** 创建时间 */
	public static final String CREATE_TIME = "create_time";
	/** 昵称 */
	public static final String NICKNAME = "nickname";
	/** 头像 */
	public static final String PHOTO = "photo";

}
