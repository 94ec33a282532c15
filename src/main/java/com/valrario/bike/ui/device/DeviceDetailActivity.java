/*
 * Hosts the device detail fragment in layout_body, passing on the imei extra from the launching
 * intent only when it is non-empty.
 */
package com.valrario.bike.ui.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * 设备详情页Activity
 *
 */
public class DeviceDetailActivity extends BaseActivity {

	public static final String IMEI = "imei";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_layout_activity);
		Fragment detailFragment = new DeviceDetailFragment();
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(getIntent().getStringExtra(IMEI))) {
			bundle.putString(IMEI, getIntent().getStringExtra(IMEI));
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		detailFragment.setArguments(bundle);
		// Added only on first creation. After a recreation the fragment manager restores the
		// earlier fragment, and the one built above goes unused.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.layout_body, detailFragment).commit();
		}
	}

}
