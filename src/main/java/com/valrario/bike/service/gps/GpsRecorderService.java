package com.valrario.bike.service.gps;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.gps.data.TrackSegmentDao;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.service.gps.data.TrackSpotDao;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.service.gps.utils.GpsUtils;
import com.valrario.bike.service.gps.utils.Point;
import com.valrario.bike.service.gps.utils.TripStatistics;
import com.valrario.bike.service.stopwatch.GpsRecordStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records one phone ride from the moment it is created until it is destroyed. While
 * AppState.gpsRecordStatus is STATE_RECORDING every accepted fix is stored in track_spot and the
 * ride statistics in track_segment (notifying track_create once, then track_chg); while paused
 * only the current speed is published, so the stopwatch can resume on movement.
 */
public class GpsRecorderService extends Service implements MapServiceInterface {

    public static final String TAG = "GpsRecorderService";

    /** Location update interval (ms) and minimum distance (m). */
    private static final long MIN_TIME = 1000;
    private static final int MIN_DISTANCE = 0;
    /** Rides of at most this many metres are discarded on stop. */
    private static final float MIN_SAVE_DISTANCE = 20f;

    public class LocalBinder extends Binder {
        public void pause() {
            AppState.gpsRecordStatus = GpsRecordStatus.PAUSE;
        }

        public void finish() {
            stopSelf();
        }
    }

    private final LocalBinder mBinder = new LocalBinder();
    private MapListsenerBase mMapListener;
    private TrackSegmentDao mSegmentDao;
    private TrackSpotDao mSpotDao;
    private TrackSegmentDto mSegment;
    private TripStatistics mStats;

    @Override
    public void onCreate() {
        super.onCreate();
        mSegmentDao = (TrackSegmentDao) PersistenceManager.getInstance().getDao(TrackSegmentDto.class);
        mSpotDao = (TrackSpotDao) PersistenceManager.getInstance().getDao(TrackSpotDto.class);

        mStats = new TripStatistics();
        mSegment = new TrackSegmentDto();
        mSegment.setStatsToDto(mStats);
        // The segment id is the start time in seconds; phone rides are looked up by it.
        mSegment.segmentId = mStats.getStartTime() / 1000;
        mSegment.endTime = mStats.getStartTime();
        mSegment.date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(mStats.getStartTime()));
        mSegment.userId = AppState.getInstance().getUserId();
        mSegmentDao.addNewTrack(mSegment);

        mMapListener = MapListsenerFactory.createMapListsener(MapListsenerFactory.EAMapMap);
        mMapListener.init(this, this);
        mMapListener.resetLocationFilter();
        mMapListener.startListen(MIN_TIME, MIN_DISTANCE);
        Log.d(TAG, "recording segment " + mSegment.segmentId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void doLocationChanged(Location loc, MapListsenerBase listenerBase) {
        // A null fix means the provider was switched off.
        if (loc == null || !listenerBase.getLocationFilter().accept(loc)) {
            return;
        }
        if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_RECORDING) {
            TrackSpotDto spot = TrackSpotDto.locToDto(loc);
            spot.segmentId = mSegment.segmentId;
            spot.userId = mSegment.userId;
            Point point = new Point();
            point.setLat(loc.getLatitude());
            point.setLon(loc.getLongitude());
            point = GpsUtils.correctionLatLng(point);
            spot.lat = point.getLat();
            spot.lng = point.getLon();
            mSpotDao.addNewTrackPoint(spot);

            mStats.addLocation(loc);
            mSegment.setStatsToDto(mStats);
        } else {
            mStats.pause();
        }
        mSegment.curSpeed = loc.getSpeed();
        mSegment.endTime = System.currentTimeMillis();
        mSegmentDao.updateTrack(mSegment);
    }

    /**
     * No satellites: the current speed drops to 0, which lets the stopwatch auto-pause.
     */
    @Override
    public void dontLocation() {
        mSegment.curSpeed = 0;
        mSegmentDao.updateTrack(mSegment);
    }

    @Override
    public void onDestroy() {
        mMapListener.stopListen();
        mMapListener.destroy();
        if (mSegment.distance <= MIN_SAVE_DISTANCE) {
            mSegmentDao.deleteTrackById(mSegment.segmentId);
            mSpotDao.delTrackPointsById(mSegment.segmentId);
        } else {
            mSegment.curSpeed = 0;
            mSegment.endTime = System.currentTimeMillis();
            mSegmentDao.updateTrack(mSegment);
        }
        super.onDestroy();
    }
}
