/*
 * Summary stopwatch page that shows distance, elapsed time and a maxim text. Unlike the detail
 * page, its elapsed-time view is a Chronometer passed to the shared ticker's addChronometer in
 * initData. setData and update also write that view directly. Data and maxim are cached in fields,
 * so values set before the views exist are applied in initData.
 */
package com.valrario.bike.ui.stopwatch.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.text.CondTextView;
import com.valrario.bike.service.gps.utils.QBKChronometerTicker;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.valrario.bike.transport.http.model.response.home.HomeData;

public class SummaryDataFragment extends BaseDataFragment {

    private CondTextView mMileageTextView;

    private Chronometer mChronometer;

    private HomeData mHomeData;

    private TextView mMaximTextview;

    /**
     * Cached so setMaxim can be called before initView and the text still appears.
     */
    private String mMaxim;

    public SummaryDataFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.summary_data_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mMileageTextView = (CondTextView) mRootView.findViewById(R.id.mileage_textview);
        mChronometer = (Chronometer) mRootView.findViewById(R.id.subtitle_textview);
        Typeface typeface = Typeface.createFromAsset(mWeakActivity.get().getAssets(), "fonts/cond.ttf");
        mChronometer.setTypeface(typeface);
        mMaximTextview = (TextView) mRootView.findViewById(R.id.maxim_textview);
    }

    @Override
    protected void initData() {
        // The view is attached only if setCmTicker ran before initData. A later setCmTicker call
        // does not attach it.
        if (mCmTicker != null) {
            mCmTicker.addChronometer(mChronometer);
        }
        setData(mHomeData);

        setMaxim(mMaxim);
    }

    @Override
    public void notifyData(HomeData homeData) {
        mHomeData = homeData;

        setData(mHomeData);
    }

    /**
     * Stores the text even when the view is not yet found, so initData can apply it later.
     */
    public void setMaxim(String maxim) {
        mMaxim = maxim;

        if (mMaximTextview != null) {
            mMaximTextview.setText(mMaxim);
        }
    }

    private void setData(HomeData homeData){
        if (homeData == null)
            return;

        if (mMileageTextView != null) {
            mMileageTextView.setText(homeData.getDistance());
        }

        if (mChronometer != null) {
            mChronometer.setText(DateUtils.formatSeconds(homeData.getTimeLen()));
        }
    }

    @Override
    public void notifyGpsData(HomeData homeData) {
        // Same cache-and-display path as notifyData.
        mHomeData = homeData;

        setData(mHomeData);
    }


    @Override
    public void notifyUI(RecordDataType type) {
        if (type == RecordDataType.BIKE) {

        }
    }

    @Override
    public void start() {
        // Start, stop and pause need mCmTicker, which only setCmTicker assigns.
        mCmTicker.start();
    }


    @Override
    public void stop() {
        mCmTicker.stop();
    }

    @Override
    public void pause() {
        mCmTicker.pause();
    }

    @Override
    public void update(long timelen) {
        // Needs initView to have run, because mChronometer is used here without a null check.
        // timelen is narrowed to int before formatting.
        mChronometer.setText(DateUtils.formatSeconds((int) timelen));
    }

    @Override
    public void setStatusCallbackListener(StopWatchCallback callback) {
        mListener = callback;
    }

    @Override
    public void setCmTicker(QBKChronometerTicker cmTicker) {
        mCmTicker = cmTicker;
    }
}
