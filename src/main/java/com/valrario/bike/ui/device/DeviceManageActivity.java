package com.valrario.bike.ui.device;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * <p/>
 * 设备管理Activity
 *
 */
public class DeviceManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manage_layout_activity);
        DeviceManageFragment deviceFragment = new DeviceManageFragment();
        Bundle bundle = new Bundle();
        // -1 marks that no user id was passed; the fragment treats the list as someone else's
        // unless that id matches the signed-in user.
        bundle.putInt("userId", getIntent().getIntExtra("userId", -1));
        deviceFragment.setArguments(bundle);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, deviceFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The root fragment is on the back stack too; at the root, Back closes the activity
        // instead of popping it and leaving layout_body empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }


}
