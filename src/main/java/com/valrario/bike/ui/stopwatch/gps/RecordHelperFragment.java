/*
 * Base fragment that saves and reads GPS track points for the segment in segmentId. intsertInto
 * turns one location into a TrackSpotDto and stores it through the DAO obtained from
 * PersistenceManager. query loads the points of that segment into a TrackSpotPayload, and upload
 * sends that payload through HttpCommonService. Subclasses must set segmentId before these calls,
 * since every read and write keys on it.
 */
package com.valrario.bike.ui.stopwatch.gps;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.gps.data.TrackSpotDao;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.transport.http.model.request.bike.track.SpotUploadDataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.fragment.BaseFragment;
import com.valrario.bike.ui.track.TrackSpotPayload;

import java.sql.SQLException;
import java.util.List;

public abstract class RecordHelperFragment extends BaseFragment {

    protected final String TAG = "RecordHelperFragment";

    /**
     * Defaults to 0 until a subclass assigns it; TrackFragment copies it from its map view before
     * each insert.
     */
    protected long segmentId;

    protected boolean isRecording = false;


    public RecordHelperFragment() {

    }

    /**
     * Returns the raw rows of the segment, where query wraps the same rows in a payload.
     */
    protected List<TrackSpotDto> queryOriginalData() {
        TrackSpotDao trackSpotDao = (TrackSpotDao) PersistenceManager.getInstance().getDBHelper().getBasicDao(TrackSpotDto.class);
        return trackSpotDao.getTrackPointsBySegmentId(segmentId);
    }


    protected TrackSpotPayload query() {
        TrackSpotPayload ret = new TrackSpotPayload();
        TrackSpotDao trackSpotDao = (TrackSpotDao) PersistenceManager.getInstance().getDBHelper().getBasicDao(TrackSpotDto.class);
        List<TrackSpotDto> rs = trackSpotDao.getTrackPointsBySegmentId(segmentId);
        // Only a null result gives a null payload; an empty list still yields a payload with no
        // spots.
        if (rs == null) {
            ret = null;
        } else {
            ret.setDefaultDate();
            ret.setSpots(rs);
        }

        return ret;
    }

    public boolean intsertInto(AMapLocation location) {
        Log.e("RecordHelperFragment","insert into ");
        boolean success = false;
        TrackSpotDto trackSpot = new TrackSpotDto();
        trackSpot.segmentId = segmentId;
        // The timestamp is the wall-clock time of insertion, not the time of the location fix.
        trackSpot.ptime = System.currentTimeMillis();
        // Speed and altitude are stored as the constant 1 instead of being read from the location.
        trackSpot.speed = 1;
        trackSpot.altitude = 1;

        trackSpot.address = location.getAddress();
        trackSpot.direction = location.getBearing();
        // A null, empty or non-numeric floor string becomes floor 0.
        String floor = location.getFloor();
        try {
            trackSpot.floor = Integer.valueOf(floor == null || floor.isEmpty() ? "0" : floor);
        } catch (NumberFormatException e) {
            trackSpot.floor = 0;
        }
        // The one accuracy value of the location fills both the horizontal and the vertical field.
        trackSpot.horAccuracy = location.getAccuracy();
        trackSpot.verAccuracy = location.getAccuracy();
        trackSpot.lat = location.getLatitude();
        trackSpot.lng = location.getLongitude();

        // The original coordinates start equal to lat and lng, so both pairs hold the same point
        // at insertion.
        trackSpot.oriLat = location.getLatitude();
        trackSpot.oriLng = location.getLongitude();

        try {
            // A SQLException is only printed, leaving success false, so the caller learns of the
            // failure solely through the return value.
            PersistenceManager.getInstance().getDBHelper().getBasicDao(TrackSpotDto.class).createIfNotExists(trackSpot);
            success = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    public void upload() {
        // query() may return null, in which case there is nothing to upload.
        TrackSpotPayload spotsPayload = query();
        if (spotsPayload == null) {
            return;
        }
        SpotUploadDataRequest request = new SpotUploadDataRequest();
        // The request carries both the payload's upload request and its serialized data.
        request.setSpotUploadRequest(spotsPayload.getUploadRequest());
        request.setData(spotsPayload.toPayload());
        ServiceManager.getInstance().getService(HttpCommonService.class).excute(request, new TypeToken<SimpleData>() {
        }, new HttpCallbackListener() {

            @Override
            public void onSuccess(Object response) {
                handleSuccess((SimpleData) response);
            }

            public void handleSuccess(SimpleData simpleData) {

            }

            @Override
            public void onError(ErrorCode error) {

            }
        });
    }

    /**
     * Callback through which a map view hands each new location to be stored; the boolean reports
     * whether the insert succeeded.
     */
    public interface LocationInsertCallback {
        public boolean insertLocation(AMapLocation location);
    }
}
