/*
 * Hosts the login screens as fragments in R.id.login_layout. SplashFragmentNew is added to the
 * back stack only on first creation, so a recreated activity keeps the fragments that were
 * restored. Swiping is turned off.
 */
package com.valrario.bike.ui.launcher.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.launcher.SplashFragmentNew;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity {

    //相机请求码
    public static final int REQUEST_CAMERA_CODE = 101;
    //相册请求码
    public static final int REQUEST_ALBUM_CODE = 102;

    public static final int REQUEST_CAMERA_CUT_CODE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_layout
                    , new SplashFragmentNew(), "spalash").addToBackStack(null).commit();
        }
        setSwipeEnable(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The first fragment is itself on the back stack, so a count of one means only it remains.
        // Rather than emptying the container, Back sends the user home.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            AppUtils.goToHome(this);
        }
    }
}
