package com.valrario.bike.service.gps.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Chronometer;

import com.valrario.bike.ui.stopwatch.base.StopWatchCallback;

import java.util.ArrayList;

/**
 * Ride stopwatch shared by the data pages. While counting it ticks once per whole second, shows
 * the time on every added Chronometer and calls the listener's update(seconds) and autoPause().
 */
public class QBKChronometerTicker {

    /** Elapsed counting time in ms, paused spans excluded. */
    public long value;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Chronometer> mChronometers = new ArrayList<Chronometer>();
    private StopWatchCallback mListener;
    private boolean mCounting;
    /** elapsedRealtime at which value would have been 0. */
    private long mBase;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mCounting) {
                return;
            }
            value = SystemClock.elapsedRealtime() - mBase;
            long seconds = GpsUtils.getSeconds(value);
            showTime(seconds);
            if (mListener != null) {
                mListener.update(seconds);
                mListener.autoPause();
            }
            // The listener may have paused the ticker.
            if (mCounting) {
                mHandler.postDelayed(this, 1000 - value % 1000);
            }
        }
    };

    public void setListener(StopWatchCallback listener) {
        mListener = listener;
    }

    public void addChronometer(Chronometer chronometer) {
        if (!mChronometers.contains(chronometer)) {
            mChronometers.add(chronometer);
        }
    }

    /**
     * Starts or resumes counting from the current value.
     */
    public void start() {
        if (mCounting) {
            return;
        }
        mCounting = true;
        mBase = SystemClock.elapsedRealtime() - value;
        mHandler.postDelayed(mTick, 1000 - value % 1000);
    }

    /**
     * Stops counting and keeps the value.
     */
    public void pause() {
        if (!mCounting) {
            return;
        }
        value = SystemClock.elapsedRealtime() - mBase;
        mCounting = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops counting and resets the value to 0.
     */
    public void stop() {
        mCounting = false;
        mHandler.removeCallbacks(mTick);
        value = 0;
        showTime(0);
    }

    public boolean isCounting() {
        return mCounting;
    }

    private void showTime(long seconds) {
        for (Chronometer chronometer : mChronometers) {
            chronometer.setText(GpsUtils.FormatMiss(seconds));
        }
    }
}
