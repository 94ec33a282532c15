/*
 * Screen for a GPS recording session that drives GpsRecorderService through its local binder.
 * Start binds to the service; the LocalBinder only arrives later in LocationServiceConnection, and
 * from then on pause and done forward to it. initView wires the three buttons and the radio group,
 * and initData registers the inherited msgObserver with DataResolver under four keys. onDestroy
 * unbinds only when the earlier bind call succeeded, and clears the binder at the same time.
 * Checking a radio button only stores its id in currLayoutId.
 */
package com.valrario.bike.ui.stopwatch.gps;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrario.bike.R;
import com.valrario.bike.service.gps.GpsRecorderService;
import com.valrario.bike.service.gps.data.DataResolver;

public class RecordFragment extends RecordObserver {

    /**
     * Set in onServiceConnected and cleared in onDestroy; null means no usable connection, and
     * pause and finish test for that.
     */
    private GpsRecorderService.LocalBinder mLocationControl;
    /**
     * True only after bindService returned true; it guards unbindService, which throws
     * IllegalArgumentException for a connection that is not bound.
     */
    private boolean mServiceBound;

    private TextView avgSpeed, distance, consume, time;
    private Button start, pause, done;
    private RadioGroup mRecordsTypeGroup;
    /**
     * Holds the id of the checked radio button, written only by changeStatus.
     */
    private int currLayoutId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout parameters are not applied;
        // mRootView is the inherited field that initView reads.
        mRootView = inflater.inflate(R.layout.track_record_fragment_layout, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        avgSpeed = (TextView)this.mRootView.findViewById(R.id.avgSpeed);
        distance = (TextView)this.mRootView.findViewById(R.id.distance);
        consume = (TextView)this.mRootView.findViewById(R.id.consume);
        time = (TextView)this.mRootView.findViewById(R.id.time);

        mRootView.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordFragment.this.start();
            }
        });

        mRootView.findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordFragment.this.pause();
            }
        });

        mRootView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordFragment.this.finish();
            }
        });

        mRecordsTypeGroup = (RadioGroup)this.mRootView.findViewById(R.id.record_type);
        mRecordsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               RecordFragment.this.changeStatus(checkedId);
            }
        });
    }

    @Override
    protected void initData() {
        // The same msgObserver instance is registered for all four keys, so its onChange receives
        // every one of these events.
        DataResolver.instance().registerObserver("track_insert", msgObserver);
        DataResolver.instance().registerObserver("location_chg", msgObserver);
        DataResolver.instance().registerObserver("track_chg", msgObserver);
        DataResolver.instance().registerObserver("track_create", msgObserver);
    }

    private void changeStatus(int layout) {
        this.currLayoutId = layout;
    }

    public void start() {

        // BIND_AUTO_CREATE creates the service if it is not running; the binder is delivered
        // asynchronously, so mLocationControl is still null when this call returns.
        if (this.getActivity().bindService(new Intent(getActivity(), GpsRecorderService.class), LocationServiceConnection, Service.BIND_AUTO_CREATE)) {
            mServiceBound = true;
            Toast.makeText(this.getActivity(), "bindService return true", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.getActivity(), "bindService return false", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * mLocationControl stays null until the service has connected, so pause before a successful
     * start does nothing.
     */
    public void pause() {
        if (mLocationControl != null) {
            mLocationControl.pause();
        }
    }

    /**
     * As with pause, the service call is skipped while the binder is null; isRecording is cleared
     * after it.
     */
    public void finish() {
        if (mLocationControl != null) {
            mLocationControl.finish();
        }
        isRecording = false;
    }

    @Override
    public void onDestroy() {
        // Unbinding first, then clearing the flag and binder, keeps a second onDestroy pass from
        // unbinding twice.
        if (mServiceBound) {
            this.getActivity().unbindService(LocationServiceConnection);
            mServiceBound = false;
            mLocationControl = null;
        }
        super.onDestroy();
    }

    /**
     * The same instance must be passed to bindService and unbindService for the unbind to match
     * the bind.
     */
    private ServiceConnection LocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("RecordHelperFragment","LocalBinder");
            // The cast requires the service's IBinder to be a GpsRecorderService.LocalBinder; any
            // other type throws ClassCastException.
            mLocationControl = (GpsRecorderService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
