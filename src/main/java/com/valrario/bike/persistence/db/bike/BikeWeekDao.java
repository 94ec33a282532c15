/*
 * Typed ORMLite DAO for BikeWeekEntity with Long keys, adding nothing to BaseDaoImpl; each of its
 * three constructors passes the class, connection source or table configuration straight through.
 */
package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class BikeWeekDao extends BaseDaoImpl<BikeWeekEntity,Long> {

    public BikeWeekDao(Class<BikeWeekEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BikeWeekDao(ConnectionSource connectionSource, Class<BikeWeekEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BikeWeekDao(ConnectionSource connectionSource, DatabaseTableConfig<BikeWeekEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
