package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached row of the total ranking; mainuser_id is the signed-in user the row was cached for.
 */
@DatabaseTable(daoClass = TotalRankDao.class, tableName = "totalrank")
public class TotalRankEntity extends RankEntity {
}
