/*
 * Shows the bike map fragment in a full-screen container, with swipe-to-exit turned off.
 */
package com.valrario.bike.ui.data;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.data.fragment.warning.BikeMapFragment;

public class BikeMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_map_layout_activity);
        if (savedInstanceState == null) {
            BikeMapFragment xBikeMapFragment = new BikeMapFragment();
            // The fragment is added only on a fresh create; a restored one is kept.
            getSupportFragmentManager().beginTransaction().add(R.id.bike_data_map_layout, xBikeMapFragment).commit();
        }
        // Swipe-to-exit is disabled on every create, fresh or restored, unlike the fragment add
        // above.
        setSwipeEnable(false);
    }
}
