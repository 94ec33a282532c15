package com.valrario.bike.persistence.db.chat;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：会话的Dao
 */
public class ThreadDao extends BaseDaoImpl<ThreadEntity, Long> {

	public ThreadDao(Class<ThreadEntity> dataClass) throws SQLException {
		super(dataClass);
	}

	public ThreadDao(ConnectionSource connectionSource, Class<ThreadEntity> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public ThreadDao(ConnectionSource connectionSource, DatabaseTableConfig<ThreadEntity> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * 获取或创建会话id; returns -1 if the session can be neither found nor created.
	 */
	public long getOrCreateThreadId(long selfId, long otherId) {
		long id = getSeesionId(selfId, otherId);
		if (id != -1) {
			return id;
		}
		ThreadEntity entity = new ThreadEntity();
		entity.setSelfId(selfId);
		entity.setOtherId(otherId);
		entity.setTimestamp(System.currentTimeMillis());
		try {
			create(entity);
			id = entity.getId();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 获取会话id; -1 when there is no such session, since 0 could be taken as a real id.
	 */
	public long getSeesionId(long selfId, long otherId) {
		try {
			ThreadEntity entity = queryBuilder().where().eq(ChatMapping.SELFID, selfId)
					.and().eq(ChatMapping.OTHERID, otherId).queryForFirst();
			if (entity != null) {
				return entity.getId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 根据sessionid查找到另一方的userid; -1 when the session does not exist.
	 */
	public long getOtherIdBySession(long sessionId) {
		try {
			ThreadEntity entity = queryForId(sessionId);
			if (entity != null) {
				return entity.getOtherId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获取所有会话, newest first; an empty list when the query fails.
	 */
	public List<ThreadEntity> queryAllSession(long selfId) {
		List<ThreadEntity> list = new ArrayList<ThreadEntity>();
		try {
			list = queryBuilder().orderBy(ChatMapping.TIMESTAMP, false).where().eq(ChatMapping.SELFID, selfId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取未读总数 of every session of this user.
	 */
	public int queryUnreadCnt(long selfId) {
		try {
			return (int) queryRawValue("SELECT SUM(" + ChatMapping.UNREAD_CNT + ") FROM " + ThreadEntity.TABLE_NAME
					+ " WHERE " + ChatMapping.SELFID + " = ?", String.valueOf(selfId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 删除会话 and its messages.
	 */
	public void deleteSession(long threadId) {
		try {
			deleteById(threadId);
			executeRaw("DELETE FROM " + MessageEntity.TABLE_NAME + " WHERE " + ChatMapping.SESSIONID + " = ?",
					String.valueOf(threadId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
