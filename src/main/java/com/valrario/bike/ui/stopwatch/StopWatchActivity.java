/*
 * Hosts one StopWatchFragment in the layout_body container and passes back presses to it. On a
 * fresh start it adds a new fragment. After recreation it reuses the fragment the fragment manager
 * restored.
 */
package com.valrario.bike.ui.stopwatch;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.stopwatch.base.StopWatchFragment;

/**
 * 秒表界面
 */
@Deprecated
public class StopWatchActivity extends BaseActivity {

    private StopWatchFragment mStopWatchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_watch_layout_activity);

        setSwipeEnable(false);

        // After recreation the fragment manager has already restored the fragment. Looking it up
        // here avoids adding a second copy to layout_body.
        if (savedInstanceState != null) {
            mStopWatchFragment = (StopWatchFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.layout_body);
        }
        if (mStopWatchFragment == null) {
            mStopWatchFragment = new StopWatchFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_body, mStopWatchFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not invoked; the fragment's finish decides what back does.
        mStopWatchFragment.finish();
    }
}
