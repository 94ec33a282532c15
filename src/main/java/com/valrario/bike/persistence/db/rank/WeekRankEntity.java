package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached row of the weekly ranking; mainuser_id is the signed-in user the row was cached for.
 */
@DatabaseTable(daoClass = WeekRankDao.class, tableName = "weekrank")
public class WeekRankEntity extends RankEntity {
}
