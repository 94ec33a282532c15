/*
 * Hosts an AppWebViewFragment in layout_body and passes it the "url" extra from the intent. Back
 * presses are handed to the fragment.
 */
package com.valrario.bike.ui.mine;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.launcher.AppWebViewFragment;

public class AppWebviewActivity extends BaseActivity {

    private AppWebViewFragment mFragment;
    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        setSwipeEnable(false);
        mFragment = (AppWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.layout_body);
        // After re-creation the fragment manager already holds the restored fragment. That
        // fragment is reused, so a second one is never added.
        if (mFragment != null) {
            return;
        }
        mFragment = new AppWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra(URL));
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_body, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the fragment alone decides what the back key does.
        mFragment.onBackPressed();
    }
}
