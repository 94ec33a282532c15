/*
 * ORMLite data access for ride segment rows in track_segment, which also clears a segment's
 * recorded points through the spot DAO that PersistenceManager supplies when this DAO is built.
 * Inserts, creations, changes and one form of deletion post a change notification to DataResolver
 * under a GpsUri path named for the operation. Most queries filter by the current user's id, taken
 * from GpsUtils.getUserID or from AppState. Inside the methods, SQL errors are printed and turned
 * into null, false or a no-op rather than thrown.
 */
package com.valrario.bike.service.gps.data;

import android.net.Uri;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.gps.utils.GpsUri;
import com.valrario.bike.service.gps.utils.GpsUtils;

import java.sql.SQLException;
import java.util.List;

public class TrackSegmentDao extends BaseDaoImpl<TrackSegmentDto, Long> {
	
	/**
	 * The initializer runs while the DAO is being constructed, so PersistenceManager must already
	 * hold a DAO for TrackSpotDto at that point, and the cast requires that DAO to be a
	 * TrackSpotDao.
	 */
	private TrackSpotDao mSpotDao = (TrackSpotDao) PersistenceManager.getInstance().getDao(TrackSpotDto.class);

	public TrackSegmentDao(Class<TrackSegmentDto> dataClass) throws SQLException {
		super(dataClass);
	}
	
	public TrackSegmentDao(ConnectionSource connectionSource, Class<TrackSegmentDto> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public TrackSegmentDao(ConnectionSource connectionSource, DatabaseTableConfig<TrackSegmentDto> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
	
	public boolean insertTrack(TrackSegmentDto trackItem) {
		try {
			// createOrUpdate updates instead of inserting when a row with the same _id already
			// exists. Only a newly created row returns true and posts track_insert; an update
			// returns false and posts nothing.
			CreateOrUpdateStatus cust = createOrUpdate(trackItem);
			if (cust.isCreated()) {
				Uri uri = GpsUri.getUriByPath("track_insert");
				DataResolver.instance().notifyChange(uri, trackItem, true);
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void addNewTrack(TrackSegmentDto trackItem) {
		try {
			// create always inserts a new row. If it throws, the track_create notification is
			// skipped.
			create(trackItem);
			Uri uri = GpsUri.getUriByPath("track_create");
			DataResolver.instance().notifyChange(uri, trackItem, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the track_delete notification for the item and issues no SQL.
	 */
	public void deleteTrackById(TrackSegmentDto trackItem){
		Uri uri = GpsUri.getUriByPath("track_delete");
		DataResolver.instance().notifyChange(uri, trackItem, true);
	}
	
	public void deleteTrack(TrackSegmentDto trackItem) {
		try {
			// The row is matched by its _id primary key, not by segmentId.
			delete(trackItem);
			queryForAll();
			Uri uri = GpsUri.getUriByPath("track_delete");
			DataResolver.instance().notifyChange(uri, trackItem, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deltetTrackList(List<TrackSegmentDto> dataList) {
		try {
			// Deletes each listed row by its _id and posts no notification, unlike deleteTrack.
			delete(dataList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateTrack(TrackSegmentDto trackItem){
		try {
			// This is the same upsert as insertTrack, but track_chg is posted whether the row was
			// created or updated.
			createOrUpdate(trackItem);
			Uri uri = GpsUri.getUriByPath("track_chg");
			DataResolver.instance().notifyChange(uri, trackItem, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<TrackSegmentDto> getAllTracks() {
		List<TrackSegmentDto> segList = null;

		QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
		String userId = GpsUtils.getUserID();
		try {
			// Returns this user's segments with isUpload 0. The result is null if the query fails
			// and an empty list if no rows match.
			segList = queryBuilder.where().eq("userid", userId)
						.and().eq("isUpload", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return segList;
	}
	
	public TrackSegmentDto getTrackById(long segmentId) {
		try {
			// Looks the row up by the generated _id, not by segmentId, and with no user filter.
			// Returns null when no row matches or on error.
			TrackSegmentDto trackItem = queryForId(segmentId);
			return trackItem;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<TrackSegmentDto> getTrackByDate(String date) {
		List<TrackSegmentDto> segList = null;
		QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
		String userId = GpsUtils.getUserID();
		try {
			// date is compared as an exact string, so the caller must pass the same format that
			// was stored.
			segList = queryBuilder.where().eq("userid", userId)
						.and().eq("date", date).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return segList;
	}
	
	public TrackSegmentDto getTrackBySegmentId(long segmentId) {
		TrackSegmentDto dto = null;
		try {
			QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
			// segmentId has no unique constraint, so the user filter picks this user's row.
			// queryForFirst yields null when nothing matches.
			queryBuilder.where().eq("segmentId", segmentId)
							.and().eq("userid", AppState.getInstance().getUserId());
			dto = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	
	public TrackSegmentDto getNewestTrack() {
		TrackSegmentDto dto = null;
		try {
			QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("userid", AppState.getInstance().getUserId());
			// Sorting segmentId in descending order makes the first row the largest segmentId. For
			// example, segments 5, 9 and 7 give 9. queryNewestRecord below runs the same query.
			queryBuilder.orderBy("segmentId", false);
			dto = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	
	public void deleteTrackById(long segmentId) {
		DeleteBuilder<TrackSegmentDto, Long> deleteBuilder = deleteBuilder();
		try {
			// Removes only the segment row and leaves its track_spot points, unlike deleteTrack()
			// and deleteUploadedTrack, which clear both.
			deleteBuilder.where().eq("segmentId", segmentId)
						.and().eq("userid", AppState.getInstance().getUserId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**查询当前用户最新的一条记录**/
	public TrackSegmentDto queryNewestRecord() {
		TrackSegmentDto dto = null;
		QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("userid", AppState.getInstance().getUserId());
			queryBuilder.orderBy("segmentId", false);
			dto = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	
	/**将平均速度为0的Track和Spot计录删除**/
	public void deleteTrack() {
		QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
		try {
			// avgSpeed is a double compared with 0 by equality, so only segments whose stored
			// average is exactly zero are selected.
			queryBuilder.where().eq("userid", AppState.getInstance().getUserId())
				.and().eq("avgSpeed", 0);
			List<TrackSegmentDto> trackList = queryBuilder.query();
			for (TrackSegmentDto dto : trackList) {
				DeleteBuilder<TrackSegmentDto, Long> deleteBuilder = deleteBuilder();
				// This delete matches segmentId and the current user, so another user's
				// segment with the same segmentId is kept.
				deleteBuilder.where().eq("segmentId", dto.segmentId)
						.and().eq("userid", AppState.getInstance().getUserId());
				deleteBuilder.delete();
				// An SQLException from a segment delete ends the loop and leaves later segments in
				// place. The spot DAO catches its own errors, so a failed point delete does not
				// stop the loop.
				mSpotDao.delTrackPointsById(dto.segmentId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**将已经上传的Track和Spot计录删除**/
	public void deleteUploadedTrack() {
		QueryBuilder<TrackSegmentDto, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("userid", AppState.getInstance().getUserId())
				.and().eq("isUpload", 1);
			List<TrackSegmentDto> trackList = queryBuilder.query();
			for (TrackSegmentDto dto : trackList) {
				DeleteBuilder<TrackSegmentDto, Long> deleteBuilder = deleteBuilder();
				deleteBuilder.where().eq("segmentId", dto.segmentId)
						.and().eq("userid", AppState.getInstance().getUserId());
				deleteBuilder.delete();
				mSpotDao.delTrackPointsById(dto.segmentId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
