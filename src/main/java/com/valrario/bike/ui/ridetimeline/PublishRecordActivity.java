/*
 * Hosts the publish-record fragment in layout_body. After a recreation it reuses the instance the
 * fragment manager restored instead of adding a second one. The back key calls the fragment's
 * cancle method in place of the default back handling.
 */
package com.valrario.bike.ui.ridetimeline;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class PublishRecordActivity extends BaseActivity {

    private PublishRecordFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_record_layout_activity);

        mFragment = (PublishRecordFragment) getSupportFragmentManager().findFragmentById(R.id.layout_body);
        if (mFragment == null) {
            mFragment = new PublishRecordFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, mFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        mFragment.cancle();
    }
}
