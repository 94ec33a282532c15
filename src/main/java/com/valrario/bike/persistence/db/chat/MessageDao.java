package com.valrario.bike.persistence.db.chat;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valrario.bike.persistence.base.IBindContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：消息的Dao. Changes are announced on message_chg/&lt;session&gt; and session_chg.
 */
public class MessageDao extends BaseDaoImpl<MessageEntity, Long> implements IBindContext {
	/** Rows per history page. */
	private static final int PAGE_SIZE = 20;

	/**
	 * Must be set through setContext before a notifying call.
	 */
	private Context mContext;

	public MessageDao(Class<MessageEntity> dataClass) throws SQLException {
		super(dataClass);
	}

	public MessageDao(ConnectionSource connectionSource, Class<MessageEntity> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public MessageDao(ConnectionSource connectionSource, DatabaseTableConfig<MessageEntity> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * 保存消息并通知; returns the row id, or 0 when the save fails.
	 */
	public long saveMessage(MessageEntity msg) {
		long id = saveMessageWithoutNotify(msg);
		if (id != 0) {
			notifyChange(msg.getSessionId());
		}
		return id;
	}

	/**
	 * 保存消息，不发通知. A new row also becomes its session's latest message and, when unread, adds
	 * one to the session's unread count.
	 */
	public long saveMessageWithoutNotify(MessageEntity msg) {
		try {
			if (createOrUpdate(msg).isCreated()) {
				executeRaw("UPDATE " + ThreadEntity.TABLE_NAME + " SET " + ChatMapping.LASTEST_MSG_CONTENT + " = ?, "
						+ ChatMapping.TIMESTAMP + " = ?, " + ChatMapping.UNREAD_CNT + " = " + ChatMapping.UNREAD_CNT
						+ " + ? WHERE " + ChatMapping._ID + " = ?", msg.getContent(), String.valueOf(msg.getTimeStamp()),
						msg.getRead() == 0 ? "1" : "0", String.valueOf(msg.getSessionId()));
			}
			return msg.getId();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void deleteMessage(MessageEntity msg) {
		try {
			delete(msg);
			notifyChange(msg.getSessionId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置为已读; returns the number of messages marked read.
	 */
	public int updateReadStatus(long sessionId) {
		int count = 0;
		try {
			UpdateBuilder<MessageEntity, Long> updateBuilder = updateBuilder();
			updateBuilder.updateColumnValue(ChatMapping.READ, 1);
			updateBuilder.where().eq(ChatMapping.SESSIONID, sessionId).and().eq(ChatMapping.READ, 0);
			count = updateBuilder.update();
			executeRaw("UPDATE " + ThreadEntity.TABLE_NAME + " SET " + ChatMapping.UNREAD_CNT + " = 0 WHERE "
					+ ChatMapping._ID + " = ?", String.valueOf(sessionId));
			if (mContext != null) {
				mContext.getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.SESSION_CHG), null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 待发送队列中最早的一条 (send status 0), or null.
	 */
	public MessageEntity getLastQueueMsg() {
		try {
			return queryBuilder().orderBy(ChatMapping._ID, true).where().eq(ChatMapping.SEND_STATUS, 0).and().eq(ChatMapping.TYPE, 0).and().eq(ChatMapping.CONTENT_TYPE, 1).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * One page of messages older than beforeId, newest first.
	 */
	public List<MessageEntity> getMsgsByPage(long threadId, long beforeId) {
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		try {
			QueryBuilder<MessageEntity, Long> builder = queryBuilder();
			builder.orderBy(ChatMapping._ID, false).limit((long) PAGE_SIZE);
			builder.where().eq(ChatMapping.SESSIONID, threadId).and().lt(ChatMapping._ID, beforeId);
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Messages from msgId on, newest first; -1 gives the newest page.
	 */
	public List<MessageEntity> getMessageAfterID(long threadId, long msgId) {
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		try {
			QueryBuilder<MessageEntity, Long> builder = queryBuilder();
			builder.orderBy(ChatMapping._ID, false);
			if (msgId == -1) {
				builder.limit((long) PAGE_SIZE);
				builder.where().eq(ChatMapping.SESSIONID, threadId);
			} else {
				builder.where().eq(ChatMapping.SESSIONID, threadId).and().ge(ChatMapping._ID, msgId);
			}
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Removes the session's messages still waiting for a confirm answer (confirm 1).
	 */
	public void deleteConfirmMessage(long sessionId) {
		try {
			DeleteBuilder<MessageEntity, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq(ChatMapping.SESSIONID, sessionId).and().eq(ChatMapping.CONFIRM, 1);
			if (deleteBuilder.delete() > 0) {
				notifyChange(sessionId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void notifyChange(long sessionId) {
		if (mContext != null) {
			mContext.getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.MESSAGE_CHG, sessionId), null);
			mContext.getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.SESSION_CHG), null);
		}
	}

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}
}
