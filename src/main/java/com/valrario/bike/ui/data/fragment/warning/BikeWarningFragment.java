/*
 * Shows a warning screen with a looping animation and two actions: dismiss, or start tracking the
 * bike. Tracking sends FollowOpenRequest, disables its button and clears notification 700. On
 * success it opens BikeMapActivity and logs an event; on failure it reports the error and
 * re-enables the button. AppState.isWarningFragmentShown is true from view creation until
 * onDestroy, which also clears the notification again.
 */
package com.valrario.bike.ui.data.fragment.warning;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.bike.device.FollowOpenRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.data.BikeMapActivity;

public class BikeWarningFragment extends BaseHttpFragment implements View.OnClickListener {

    private View mViewClose;
    private View mViewLoaction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.warning_layout_fragment, container, false);
        AppState.isWarningFragmentShown = true;
        return mRootView;
    }

    @Override
    protected void initView() {

        mViewClose = mRootView.findViewById(R.id.bike_warn_ignore);
        mViewLoaction = mRootView.findViewById(R.id.bike_warn_location);
        mViewClose.setOnClickListener(this);
        mViewLoaction.setOnClickListener(this);

        ImageView warnImageView = (ImageView) mRootView.findViewById(R.id.warning);
        // The frame animation is set as the image and started here, and it keeps running for as
        // long as the view is shown.
        warnImageView.setImageResource(R.anim.warn_anim);
        AnimationDrawable anim = (AnimationDrawable) warnImageView.getDrawable();
        anim.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bike_warn_ignore:
                mWeakActivity.get().finish();
                break;
            case R.id.bike_warn_location:
                // The button is disabled right after the request is sent, so repeated taps cannot
                // send it again. Only the error path turns it back on.
                followOpen();
                mViewLoaction.setEnabled(false);
                cancelNotify();
                break;
        }
    }

    // 开始跟踪车辆位置
    private void followOpen() {

        final FollowOpenRequest request = new FollowOpenRequest();
        // The callback is tied to the fragment held by mWeakFragment instead of to this.
        mCommonService.excute(request, new TypeToken<SimpleData>(){}, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object data) {

                handleData((SimpleData) data);
            }

            public void handleData(SimpleData data) {

                // Opens the map screen on top, without finishing the activity that shows this
                // warning.
                Intent intent = new Intent(mWeakActivity.get(), BikeMapActivity.class);
                mWeakActivity.get().startActivity(intent);
                uMengEvent("lock_location");
            }

            @Override
            public void handleError(ErrorCode errorCode) {

                defaultHandleError(errorCode, request.getErrorRes());
                mViewLoaction.setEnabled(true);
            }
        });

    }

    @Override
    public void onDestroy() {

        // The flag and notification are cleared before the superclass teardown runs.
        AppState.isWarningFragmentShown = false;
        cancelNotify();
        super.onDestroy();
    }

    /**
     * Cancels notification id 700. This runs both when tracking starts and on destroy, so it may
     * be called after the notification is already gone.
     */
    private void cancelNotify() {
        NotificationManager notificationManager = (NotificationManager) mWeakActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(700);
    }
}
