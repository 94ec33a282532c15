/*
 * Keeps the blocked list in the black table through ORMLite. After each successful add or remove,
 * it notifies observers of the session-change URI. The Context for that notification comes from
 * setContext, which must run before addBlack, removeBlack or updateBlack; without it they throw
 * NullPointerException, which their SQLException handlers do not catch.
 */
package com.valrario.bike.persistence.db.chat;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valrario.bike.persistence.base.IBindContext;

import java.sql.SQLException;
import java.util.List;

/**
 * 功能描述：黑名单的Dao
 */
public class BlackDao extends BaseDaoImpl<BlackEntity, Long>  implements IBindContext {
	private Context mContext;
	public BlackDao(Class<BlackEntity> dataClass) throws SQLException {
		super(dataClass);
	}

	public BlackDao(ConnectionSource connectionSource, Class<BlackEntity> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public BlackDao(ConnectionSource connectionSource, DatabaseTableConfig<BlackEntity> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * 添加黑名单
	 * 
	 * @param dto
	 * @return
	 */
	public long addBlack(BlackEntity dto) {
		// Returns the id that create filled in, or 0 when the insert fails; no notification is
		// sent on failure.
		long id = 0;
		try {
			create(dto);
			id = dto.getId();
			mContext.getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.SESSION_CHG), null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}
	/**
	 * 删除黑名单
	 * 
	 * @param otherId
	 * @return
	 */
	public int removeBlack(long otherId) {
		int number = 0;
		DeleteBuilder<BlackEntity, Long> deleteBuilder = deleteBuilder();
		try {
			// Removes every row for that blocked user id and returns how many were deleted, or 0
			// on error.
			deleteBuilder.where().eq(ChatMapping.BLACK_USERID, otherId);
			number = deleteBuilder.delete();
			mContext.getContentResolver().notifyChange(ChatUri.getUriByPath(ChatUri.SESSION_CHG), null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return number;
	}
	/**
	 * 修改黑名单
	 * 
	 * @param blackLst
	 */
	public void updateBlack(List<BlackEntity> blackLst) {
		// 清空这个人的黑名单，然后add到数据库里面
		DeleteBuilder<BlackEntity, Long> deleteBuilder = deleteBuilder();
		try {
			// The delete has no where clause, so it empties the whole table, not one owner's rows.
			// Each entry is then re-added through addBlack, which sends one notification per entry
			// and none for an empty list.
			deleteBuilder.delete();
			for (BlackEntity dto : blackLst) {
				addBlack(dto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 获取list
	 * 
	 * @return
	 */
	public List<BlackEntity> getBlackLst() {
		List<BlackEntity> blackList = null;
		QueryBuilder<BlackEntity, Long> builder = queryBuilder();
		try {
			// Returns null, not an empty list, when the query fails.
			blackList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return blackList;
	}
	/**
	 * 是否在黑名单中
	 * 
	 * @return
	 */
	public boolean isBlack(long otherId) {
		boolean flag = false;
		QueryBuilder<BlackEntity, Long> builder = queryBuilder();
		try {
			// True when any row holds this id; a query error also gives false.
			builder.where().eq(ChatMapping.BLACK_USERID, otherId);
			BlackEntity entity = builder.queryForFirst();
			if (null != entity) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}
	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}
}
