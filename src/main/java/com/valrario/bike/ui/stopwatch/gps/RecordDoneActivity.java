/*
 * Hosts a RecordDoneFragment and hands it the launching intent's "segmentid", "day" and "segment"
 * extras as fragment arguments.
 */
package com.valrario.bike.ui.stopwatch.gps;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class RecordDoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_done_layout_activity);
        setSwipeEnable(false);
        RecordDoneFragment fragment = new RecordDoneFragment();
        Bundle args = new Bundle();
        // A missing "segmentid" extra becomes -1.
        args.putLong("segmentid", getIntent().getLongExtra("segmentid", -1));
        args.putString("day", getIntent().getStringExtra("day"));
        args.putSerializable("segment", getIntent().getSerializableExtra("segment"));
        fragment.setArguments(args);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
        }
    }
}
