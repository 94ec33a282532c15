package com.valrario.bike.ui.launcher.register;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * The user agreement on its own screen (opened from About): hosts RegisterProtocolFragment, whose
 * back button finishes this activity.
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_layout_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_body, new RegisterProtocolFragment()).commit();
		}
	}
}
