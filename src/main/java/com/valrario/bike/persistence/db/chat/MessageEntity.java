package com.valrario.bike.persistence.db.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat message of a session (thread).
 */
@DatabaseTable(daoClass = MessageDao.class, tableName = MessageEntity.TABLE_NAME)
public class MessageEntity {
	public static final String TABLE_NAME = "message";

	@DatabaseField(canBeNull = false, columnName = ChatMapping._ID, generatedId = true, unique = true)
	private long id;
	@DatabaseField(columnName = ChatMapping.SESSIONID)
	private long sessionId;
	@DatabaseField(columnName = ChatMapping.CONTENT)
	private String content;
	/** 1 text, 3 image */
	@DatabaseField(columnName = ChatMapping.CONTENT_TYPE)
	private int contentType;
	/** 0 sent, 1 received */
	@DatabaseField(columnName = ChatMapping.TYPE)
	private int type;
	/** 0 queued, 1 sending, 2 ok, 3 failed, 4 blocked */
	@DatabaseField(columnName = ChatMapping.SEND_STATUS)
	private int sendStatus;
	/** 1 pending, 2 done */
	@DatabaseField(columnName = ChatMapping.CONFIRM)
	private int confirm;
	@DatabaseField(columnName = ChatMapping.READ)
	private int read;
	@DatabaseField(columnName = ChatMapping.TIMESTAMP)
	private long timeStamp;

	public long getId() {
		return id;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getConfirm() {
		return confirm;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
