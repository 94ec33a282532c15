/*
 * Detail stopwatch page that shows distance, current speed, top speed, calories and elapsed time
 * from HomeData. Incoming data is cached in mHomeData and written to whichever views exist, so
 * data that arrives before the views are found is shown again in initData. The current-speed row
 * is hidden in BIKE recording mode and shown in any other mode. Start, stop and pause go straight
 * to the shared ticker set through setCmTicker.
 */
package com.valrario.bike.ui.stopwatch.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.text.CondTextView;
import com.valrario.bike.service.gps.utils.QBKChronometerTicker;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.valrario.bike.transport.http.model.response.home.HomeData;

public class DetailDataFragment extends BaseDataFragment {
    private CondTextView mMileageTextView;

    private CondTextView mCurSpeedTextView;

    private CondTextView mFastestTextView;

    private CondTextView mCalorieTextView;

    private TextView mChronometer;

    /**
     * Holds the latest data received, so initData can display it once the views exist.
     */
    private HomeData mHomeData;

    private LinearLayout mCurSpeedLayout;

    public DetailDataFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.detail_data_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mMileageTextView = (CondTextView) mRootView.findViewById(R.id.mileage_textview);

        mChronometer = (TextView) mRootView.findViewById(R.id.subtitle_textview);
        // On this page mChronometer is a plain TextView that only setData and update write. It is
        // never handed to the ticker.
        Typeface typeface = Typeface.createFromAsset(mWeakActivity.get().getAssets(), "fonts/cond.ttf");
        mChronometer.setTypeface(typeface);

        mCurSpeedTextView  = (CondTextView) mRootView.findViewById(R.id.cur_speed_textview);
        mFastestTextView   = (CondTextView) mRootView.findViewById(R.id.fastest_tips_textview);
        mCalorieTextView   = (CondTextView) mRootView.findViewById(R.id.calorie_textview);

        mCurSpeedLayout = (LinearLayout) mRootView.findViewById(R.id.cur_speed_layout);
    }

    @Override
    protected void initData() {
        // Reads the global recording mode. mCurSpeedLayout is used without a null check, so
        // initView must have run first.
        if (AppState.recordDataType == RecordDataType.PHONE) {
            mCurSpeedLayout.setVisibility(View.VISIBLE);
        }

        setData(mHomeData);
        // notifyUI applies the full visibility rule, including the BIKE case that hides the row,
        // which the check above never does.
        notifyUI(AppState.recordDataType);
    }

    @Override
    public void notifyData(HomeData homeData) {
        mHomeData = homeData;

        setData(mHomeData);
    }

    @Override
    public void notifyGpsData(HomeData homeData) {
        // Handled exactly like notifyData: GPS and other data share one cache and one display
        // path.
        mHomeData = homeData;

        setData(mHomeData);
    }

    private void setData(HomeData homeData){
        // Null data leaves the views unchanged. Each view is null-checked because data can arrive
        // before initView finds it.
        if (homeData == null)
            return;

        if (mMileageTextView != null) {
            mMileageTextView.setText(homeData.getDistance());
        }

        if (mCurSpeedTextView != null) {
            mCurSpeedTextView.setText(homeData.getCurSpeed());
        }

        if (mFastestTextView != null) {
            mFastestTextView.setText(homeData.getMaxSpeed());
        }

        if (mCalorieTextView != null) {
            mCalorieTextView.setText(homeData.getCalori());
        }

        if (mChronometer != null) {
            // Elapsed time here comes from getTimeLen, and update also writes this view, so
            // whichever call runs last decides the text.
            mChronometer.setText(DateUtils.formatSeconds(homeData.getTimeLen()));
        }
    }

    @Override
    public void notifyUI(RecordDataType type) {
        if (mCurSpeedLayout != null) {
            if (type == RecordDataType.BIKE) {
               mCurSpeedLayout.setVisibility(View.GONE);
            } else {
                mCurSpeedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void start() {
        // mCmTicker must have been set through setCmTicker before start, stop or pause is called.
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
        if (mChronometer != null) {
            // The long is narrowed to int before formatting, so values above Integer.MAX_VALUE
            // would wrap.
            mChronometer.setText(DateUtils.formatSeconds((int) timelen));
        }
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
