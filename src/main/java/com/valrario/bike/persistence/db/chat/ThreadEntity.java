package com.valrario.bike.persistence.db.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat session between the signed-in user (self) and one other user.
 */
@DatabaseTable(daoClass = ThreadDao.class, tableName = ThreadEntity.TABLE_NAME)
public class ThreadEntity {
	public static final String TABLE_NAME = "thread";

	@DatabaseField(canBeNull = false, columnName = ChatMapping._ID, generatedId = true, unique = true)
	private long id;
	@DatabaseField(columnName = ChatMapping.SELFID)
	private long selfId;
	@DatabaseField(columnName = ChatMapping.OTHERID)
	private long otherId;
	@DatabaseField(columnName = ChatMapping.UNREAD_CNT)
	private int unreadCnt;
	@DatabaseField(columnName = ChatMapping.LASTEST_MSG_CONTENT)
	private String lastestMsgContent;
	@DatabaseField(columnName = ChatMapping.TIMESTAMP)
	private long timestamp;

	public long getId() {
		return id;
	}

	public void setSelfId(long selfId) {
		this.selfId = selfId;
	}

	public long getOtherId() {
		return otherId;
	}

	public void setOtherId(long otherId) {
		this.otherId = otherId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
