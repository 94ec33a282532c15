/*
 * Hosts a FollowFansFragment and copies the friend type, friend count and user id from the intent
 * into the fragment's arguments.
 */
package com.valrario.bike.ui.mine;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * 说明：关注&粉丝列表页面
 */
public class FollowFansActivity extends BaseActivity {

    /**
     * The same keys are used for the incoming intent extras and for the fragment's arguments.
     */
    public static final String FRIEND_TYPE = "friend_type";
    public static final String FRIEND_FOLLOW = "friend_follow";
    public static final String FRIEND_FANS = "friend_fans";
    public static final String FRIEND_NUM = "friend_num";
    public static final String USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_fans_layout_activity);
        FollowFansFragment fragment = new FollowFansFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FRIEND_TYPE, getIntent().getStringExtra(FRIEND_TYPE));
        // A missing count or user id is passed on as -1.
        bundle.putInt(FRIEND_NUM, getIntent().getIntExtra(FRIEND_NUM, -1));
        bundle.putInt(USER_ID, getIntent().getIntExtra(USER_ID, -1));
        fragment.setArguments(bundle);
        // The fragment is added only on a fresh start; a restored instance keeps its previous
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
        }
    }
}
