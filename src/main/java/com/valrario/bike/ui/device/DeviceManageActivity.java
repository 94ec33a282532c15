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
        getSupportFragmentManager().beginTransaction().add(R.id.layout_body, deviceFragment).addToBackStack(null).commit();
    }


}
