/*
 * Stores BlackedEntity rows in the blacked table through ORMLite, with no change notifications.
 * Rows are looked up and removed by black_userid. updateBlack replaces the whole table with a new
 * list, and updateBalckedUser replaces one user's rows by deleting and then adding.
 */
package com.valrario.bike.persistence.db.chat;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

/**
 * 功能描述：他人黑名单的Dao
 */
public class BlackedDao extends BaseDaoImpl<BlackedEntity, Long> {

    public BlackedDao(Class<BlackedEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BlackedDao(ConnectionSource connectionSource, Class<BlackedEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BlackedDao(ConnectionSource connectionSource, DatabaseTableConfig<BlackedEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * 添加黑名单
     * @param dto
     * @return
     */
    public long addBlacked(BlackedEntity dto){
        // Returns the id that create filled in, or 0 when the insert fails.
        long id = 0;
        try {
            create(dto);
            id = dto.getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 黑名单
     * @param blackedLst
     */
    public void updateBlack(List<BlackedEntity> blackedLst) {
        // 清空这个人的黑名单，然后add到数据库里面
        DeleteBuilder<BlackedEntity, Long> deleteBuilder = deleteBuilder();
        try {
            // With no where clause, every row in the table is deleted before the list is added
            // back one by one. An empty list leaves the table empty, and a failed add is skipped
            // while the rest continue.
            deleteBuilder.delete();
            for (BlackedEntity dto : blackedLst) {
                addBlacked(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否在黑名单中
     * @return
     */
    public boolean isBlack(long otherId){
        boolean flag=false;
        QueryBuilder<BlackedEntity, Long> builder = queryBuilder();
        try {
            // True when at least one row has this id; errors give false.
            builder.where().eq(ChatMapping.BLACK_USERID, otherId);
            BlackedEntity entity=builder.queryForFirst();
            if(null!=entity){
            	flag=true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除黑名单
     * @param otherId
     * @return
     */
    public int delBlack(long otherId){
        int number=0;
        DeleteBuilder<BlackedEntity, Long> deleteBuilder = deleteBuilder();
        try {
            // Deletes every row with this id and returns the count, or 0 on error.
            deleteBuilder.where().eq(ChatMapping.BLACK_USERID, otherId);
            number=deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return number;
    }
    
    /**
     * 获取黑名单中的某人
     * @param otherId
     * @return
     */
    public BlackedEntity getBlackedUser(long otherId)
    {
        BlackedEntity entity=null;
        QueryBuilder<BlackedEntity, Long> builder = queryBuilder();
        try {
            builder.where().eq(ChatMapping.BLACK_USERID, otherId);
            // Gives the first matching row, or null when there is none or the query fails.
            entity=builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return entity;
    }

    /**
     * 也是更新
     * @param entity
     */
	public void updateBalckedUser(BlackedEntity entity) {
		// The user's old row is removed first, so one row stays per user.
		delBlack(entity.getBlackUserid());
		addBlacked(entity);
	}
}
