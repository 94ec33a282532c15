/*
 * Records a track through a TrackMapView and stores its points with the inherited helper methods.
 * Each location the map view reports passes through mLocationDataCallabck, which copies the map
 * view's segment id into segmentId and then calls intsertInto. The buttons start, stop and upload
 * the track, and the fourth button also calls start. The fragment forwards its resume, pause and
 * destroy events to the map view, which must therefore already exist. uploadTrackPoints sends the
 * payload from the map view's queryTracks rather than the inherited query.
 */
package com.valrario.bike.ui.stopwatch.gps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.view.map.TrackMapView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.transport.http.model.request.bike.track.SpotUploadDataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.track.TrackSpotPayload;

public class TrackFragment extends RecordHelperFragment {

    private TrackMapView trackMapView;
    private Button startBtn, stopBtn, uploadBtn, queryBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.track_fragment_layout, null);
        trackMapView = (TrackMapView) mRootView.findViewById(R.id.track_view);
        // trackMapView is created only here, so initData and the lifecycle overrides below rely on
        // onCreateView having run first.
        trackMapView.initAndOnSaveInstanceState(getActivity(), savedInstanceState);
        return mRootView;
    }

    @Override
    public void onResume() {
        // The map view is resumed before the fragment's own onResume.
        trackMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before the fragment's own onPause.
        trackMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Recording is finished before the map view is destroyed, so no location arrives at a
        // torn-down view.
        trackMapView.finish();
        trackMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        startBtn = (Button) mRootView.findViewById(R.id.start);
        stopBtn = (Button) mRootView.findViewById(R.id.stop);
        uploadBtn = (Button) mRootView.findViewById(R.id.upload);
        queryBtn = (Button) mRootView.findViewById(R.id.button);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFragment.this.start();
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFragment.this.finish();
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackFragment.this.uploadTrackPoints();
            }
        });

        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button runs the same start as startBtn.
                TrackFragment.this.start();
            }
        });
    }

    @Override
    protected void initData() {
        // Without this callback the map view's locations are never written to the database.
        trackMapView.setLocationCallback(mLocationDataCallabck);
    }

    public void start() {
        trackMapView.setCurrStatus(false, 0);
        trackMapView.start();
    }


    public void pause() {

        trackMapView.pause();
    }


    public void finish() {

        trackMapView.finish();
    }


    private LocationInsertCallback mLocationDataCallabck = new LocationInsertCallback() {
        @Override
        public boolean insertLocation(AMapLocation location) {
            // Refreshing segmentId on every location makes each stored row belong to the segment
            // the map view is recording at that moment.
            segmentId = trackMapView.getSegmentId();
            return TrackFragment.this.intsertInto(location);
        }
    };

    private void uploadTrackPoints() {
        // The payload comes from the map view, not from the segmentId-based query of the base
        // class.
        TrackSpotPayload spotsPayload = trackMapView.queryTracks();
        SpotUploadDataRequest request = new SpotUploadDataRequest();
        request.setSpotUploadRequest(spotsPayload.getUploadRequest());
        request.setData(spotsPayload.toPayload());
        ServiceManager.getInstance().getService(HttpCommonService.class).excute(request, new TypeToken<SimpleData>() {
        }, new HttpCallbackListener() {

            @Override
            public void onSuccess(Object response) {
                handleSuccess((SimpleData) response);
            }

            public void handleSuccess(SimpleData simpleData) {
                // Only the response code is logged; onError below logs a fixed message without the
                // error.
                Log.e("RecordHelperFragment", "onSuccess = " + simpleData.getCode());
            }

            @Override
            public void onError(ErrorCode error) {
                Log.e("RecordHelperFragment", "onError");
            }
        });
    }

}
