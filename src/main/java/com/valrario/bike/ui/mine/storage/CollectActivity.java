/*
 * Hosts one CollectFragment in R.id.layout_body and hands it the intent's "type" string extra,
 * stored under the same key in the fragment's arguments; TYPE_COLLECT and TYPE_WISHLIST are the
 * values defined here for that extra.
 */
package com.valrario.bike.ui.mine.storage;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.mine.CollectFragment;

public class CollectActivity extends BaseActivity {
    public static final String TYPE = "type";

    public static final String TYPE_COLLECT = "collect";
    public static final String TYPE_WISHLIST = "wish_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_layout_activity);

        final CollectFragment fragment = new CollectFragment();
        final Bundle bundle = new Bundle();
        // A missing extra yields null, which is passed on unchanged in the fragment's arguments.
        final String type = getIntent().getStringExtra(TYPE);
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);

        // Adds the fragment on first create only; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
        }
    }
}
