/*
 * Hosts the per-day bike data screen in a single container and keeps the user id from the
 * launching intent, exposing it through the getUserId override.
 */
package com.valrario.bike.ui.data;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.data.fragment.info.BikeDataByDayFragment;

public class BikeDataActivity extends BaseActivity {
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_main_layout_activity);
        // Adding the fragment only on a fresh create keeps the restored "DAY" fragment from being
        // duplicated after recreation.
        if (savedInstanceState == null) {
            FragmentTransaction xFragmentTransaction = getSupportFragmentManager().beginTransaction();
            xFragmentTransaction.add(R.id.bike_data_main_content, new BikeDataByDayFragment(), "DAY");
            xFragmentTransaction.commit();
        }
        // Falls back to -1 when the intent has no userId extra.
        mUserId = getIntent().getIntExtra("userId", -1);
        setSwipeEnable(false);// 不滑动退出
    }

    @Override
    public int getUserId() {
        return mUserId;
    }
}
