/*
 * Hosts the activity list screen and hands the launching intent's user id, or -1 when absent, to
 * an ActivityListFragment in the body container.
 */
package com.valrario.bike.ui.home;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class ActivityListActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_list_layout_activity);

        ActivityListFragment fragment = new ActivityListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", getIntent().getIntExtra("userId", -1));
        fragment.setArguments(bundle);
        // A fragment is added only on a fresh start; after recreation the restored one stays.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
        }
    }


}
