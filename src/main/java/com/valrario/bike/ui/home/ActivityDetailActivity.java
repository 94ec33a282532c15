/*
 * Hosts the activity detail screen: it sets the layout and, on a fresh start only, passes the
 * activity id, cover picture and type from the launching intent to a new ActivityDetailFragment
 * placed in the body container.
 */
package com.valrario.bike.ui.home;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class ActivityDetailActivity extends BaseActivity {

    public static final String ACTIVITY_ID = "activity_id";
    public static final String COVER_PIC = "cover_pic";
    public static final String ACT_TYPE = "acttype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_layout_activity);
        // On recreation the fragment manager restores the fragment added earlier, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null) return;

        ActivityDetailFragment fragment = new ActivityDetailFragment();
        Bundle bundle = new Bundle();
        // A missing id extra arrives as -1.
        bundle.putInt(ACTIVITY_ID, getIntent().getIntExtra(ACTIVITY_ID, -1));
        bundle.putString(COVER_PIC, getIntent().getStringExtra(COVER_PIC));
        bundle.putString(ACT_TYPE, getIntent().getStringExtra(ACT_TYPE));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
    }
}
