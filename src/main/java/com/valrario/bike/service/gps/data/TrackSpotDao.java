/*
 * ORMLite data access for recorded GPS points in track_spot, each tied to a segment by segmentId.
 * Points are inserted one at a time or from lists, then read or deleted by segment.
 * TrackSegmentDao calls delTrackPointsById when it removes segments. The two list inserts post a
 * many_location_chg notification to DataResolver. SQL errors are caught, and the two read methods
 * then return null.
 */
package com.valrario.bike.service.gps.data;

import android.net.Uri;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.service.gps.response.PointVo;
import com.valrario.bike.service.gps.utils.GpsUri;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class TrackSpotDao extends BaseDaoImpl<TrackSpotDto, Long> {

	public TrackSpotDao(Class<TrackSpotDto> dataClass) throws SQLException {
		super(dataClass);
	}

	public TrackSpotDao(ConnectionSource connectionSource, Class<TrackSpotDto> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public TrackSpotDao(ConnectionSource connectionSource, DatabaseTableConfig<TrackSpotDto> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public void addNewTrackPoint(TrackSpotDto spotItem){
		try {
			create(spotItem);
			GpsUri.getUriByPath("location_chg");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void addNewTrackPointsList(List<TrackSpotDto> spotList){
		try {
			// Each point gets its own create call, with no enclosing transaction. A failure midway
			// leaves the earlier points stored and skips the notification.
			Iterator<TrackSpotDto> dataIterator = spotList.iterator();
			while(dataIterator.hasNext())
			{
				create(dataIterator.next());
			}
			Uri uri = GpsUri.getUriByPath("many_location_chg");
			DataResolver.instance().notifyChange(uri, spotList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**拼接的语句未被使用，返回固定的示例SQL*/
	private String getInsertSql(List<TrackSpotDto> spotList) {
		StringBuilder sb = new StringBuilder();
    	sb.append("INSERT INTO ");
        sb.append(TrackSpotDto.TABLE_NAME);
        sb.append("(");
        sb.append("accuracy")
                .append("elevation")
                .append("bearing")
                .append("direction")
                .append("googlelatitude")
                .append("googlelongitude")
                .append("latitude")
                .append("longitude")
                .append("speed")
                .append("time")
                .append("trackid")
                .append("userid");
        sb.append("(");
        sb.append("(");
        Iterator<TrackSpotDto> dataIterator = spotList.iterator();
        while(dataIterator.hasNext())
        {
        	dataIterator.next();
        }

		return "INSERT INTO track_spot(ID,NAME) VALUES(7,'003'),(8,'004'),(9,'005')";
    }

	/**
	 * Stores the server's points under the given segment.
	 */
	@Deprecated
	public void addNewTrackPointsVoList(List<PointVo> pointsVo, long segmentId){
		try {
			Iterator<PointVo> dataIterator = pointsVo.iterator();
			while(dataIterator.hasNext())
			{
				PointVo pointVo = dataIterator.next();
				TrackSpotDto pointDto = TrackSpotDto.voToDto(pointVo);
				// voToDto leaves segmentId unset, so it is assigned here before the insert.
				pointDto.segmentId = segmentId;
				create(pointDto);
			}
			Uri uri = GpsUri.getUriByPath("many_location_chg");
			DataResolver.instance().notifyChange(uri, pointsVo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<TrackSpotDto> getTrackPointsById(long segmentId){
		QueryBuilder<TrackSpotDto, Long> queryBuilder = queryBuilder();
		List<TrackSpotDto> dataList = null;

		try {
			// Returns points in ascending ptime order, oldest first, for every user whose points
			// share this segmentId.
			queryBuilder.orderBy("ptime", true);
			dataList = queryBuilder.where().eq("segmentId", segmentId).query();
		} catch (SQLException e) {
		}
		return dataList;
	}
	
	public List<TrackSpotDto> getTrackPointsBySegmentId(long segmentId){
		QueryBuilder<TrackSpotDto, Long> queryBuilder = queryBuilder();
		List<TrackSpotDto> dataList = null;

		try {
			// Unlike getTrackPointsById, this query filters by the current user and applies no
			// ordering.
			dataList = queryBuilder.where().eq("segmentId", segmentId)
					.and().eq("userid", AppState.getInstance().getUserId()).query();
		} catch (SQLException e) {
		}
		return dataList;
	}

	public void delTrackPointsById(long segmentId){
		// Loads this user's points for the segment, then deletes them by _id. If the query fails
		// it returns null, and nothing is deleted.
		List<TrackSpotDto> dataList = getTrackPointsBySegmentId(segmentId);
		if(dataList!=null){
			try {
				delete(dataList);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void deleteSpot(long segmentId) {
		QueryBuilder<TrackSpotDto, Long> queryBuilder = queryBuilder();
		try {
			// Removes only the segment's points whose speed is exactly 0, for any user.
			queryBuilder.where().eq("segmentId", segmentId)
				.and().eq("speed", 0);
			List<TrackSpotDto> spotList = queryBuilder.query();
			if (spotList != null) {
				delete(spotList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
