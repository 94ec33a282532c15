/*
 * Hosts the share fragment and binds it with the ride data passed in the launching intent,
 * choosing day-segment or total data by the type extra. It also implements the Weibo share
 * response callback and overrides onNewIntent, and both of these only log.
 */
package com.valrario.bike.ui.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.data.fragment.share.BikeShareFragment;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class BikeShareActivity extends BaseActivity implements IWeiboHandler.Response {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_main_layout_activity);
        // A recreated activity gets its fragment back without the bound data, so it is bound again.
        BikeShareFragment xBikeShareFragment = (BikeShareFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bike_data_main_content);
        boolean restored = xBikeShareFragment != null;
        if (!restored) {
            xBikeShareFragment = new BikeShareFragment();
        }
        // The day and date strings and the segment and day-info objects are used only on the DAY
        // path; the total info is used only on the other path.
        String day = getIntent().getStringExtra("day");
        BikeSegment seg = getIntent().getSerializableExtra("seg") != null ? (BikeSegment) getIntent()
                .getSerializableExtra("seg") : null;
        BikeTotalInfo info = getIntent().getSerializableExtra("info") != null ? (BikeTotalInfo) getIntent()
                .getSerializableExtra("info") : null;
        BikeDayInfo mBikeDayInfo = getIntent().getSerializableExtra("day_info") != null ? (BikeDayInfo) getIntent()
                .getSerializableExtra("day_info") : null;
        String Type = getIntent().getStringExtra("type");
        // With a missing or empty type nothing is bound, no fragment is added and swipe-to-exit
        // stays enabled, which leaves the container empty on a fresh start.
        if (!TextUtils.isEmpty(Type)) {
            // Any type beginning with DAY selects the segment binding, and every other non-empty
            // type selects the total binding; the type itself is passed along in both.
            if (Type.startsWith("DAY")) {
                xBikeShareFragment.bindSegmentInfo(seg, day, mBikeDayInfo, Type,
                        getIntent().getStringExtra("date"));
            } else {
                xBikeShareFragment.bindTotalInfo(info, Type);
            }
            // A restored fragment is already in the container, so only a newly created one is
            // added.
            if (!restored) {
                getSupportFragmentManager().beginTransaction().add(R.id.bike_data_main_content, xBikeShareFragment)
                        .commit();
            }
            setSwipeEnable(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Log.e(TAG, "onResponse");
    }

}
