package com.valrario.bike.ui.mine;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * Shows one user's page; the int extra "userId" picks the user.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout_activity);
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(UserInfoFragment.USER_ID, getIntent().getIntExtra(UserInfoFragment.USER_ID, -1));
        fragment.setArguments(bundle);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
        }
    }
}
