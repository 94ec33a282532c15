/*
 * ORMLite DAO for BikeSegmentEntity rows with Long keys and no added behaviour; BikeDataDao uses
 * one to create and delete the segments of a cached day. Its constructors forward to BaseDaoImpl.
 */
package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class BikeSegmentDao extends BaseDaoImpl<BikeSegmentEntity,Long> {
    public BikeSegmentDao(Class<BikeSegmentEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BikeSegmentDao(ConnectionSource connectionSource, Class<BikeSegmentEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BikeSegmentDao(ConnectionSource connectionSource, DatabaseTableConfig<BikeSegmentEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
