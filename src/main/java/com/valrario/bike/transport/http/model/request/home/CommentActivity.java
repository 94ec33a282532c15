package com.valrario.bike.transport.http.model.request.home;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.ridetimeline.CommentFragment;

/**
 * Hosts the comment list of a news item or an activity. The cover picture, business id, business
 * entity and business type go from the intent to CommentFragment, which returns the updated entity
 * as the result.
 */
public class CommentActivity extends BaseActivity {

    private CommentFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout_activity);
        setSwipeEnable(false);
        mFragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.layout_body);
        if (mFragment != null) {
            return;
        }
        mFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cover_pic", getIntent().getStringExtra("cover_pic"));
        bundle.putInt("business_id", getIntent().getIntExtra("business_id", -1));
        bundle.putSerializable("business_entity", getIntent().getSerializableExtra("business_entity"));
        bundle.putString("business", getIntent().getStringExtra("business"));
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_body, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment sets the result before closing.
        mFragment.onBackPressed();
    }
}
