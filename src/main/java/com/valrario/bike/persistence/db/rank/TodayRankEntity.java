package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached row of today's ranking; mainuser_id is the signed-in user the row was cached for.
 */
@DatabaseTable(daoClass = TodayRankDao.class, tableName = "todayrank")
public class TodayRankEntity extends RankEntity {
}
