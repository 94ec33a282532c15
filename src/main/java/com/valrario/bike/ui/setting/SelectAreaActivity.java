package com.valrario.bike.ui.setting;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.setting.fragment.ProvinceFragment;

/**
 * Hosts the province picker. The constants are the extra keys for the chosen province and city.
 */
public class SelectAreaActivity extends BaseActivity {
	public static final String PROVINCE_NAME = "province_name";
	public static final String PROVINCE_ID = "province_id";
	public static final String CITY_NAME = "city_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_area_layout_activity);

		// Added to the back stack, so the title's back on a city list pops back to the provinces.
		if (savedInstanceState == null) {
			ProvinceFragment fragment = new ProvinceFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_body, fragment).addToBackStack(null).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// At the province list, Back closes the activity instead of popping it and leaving
		// layout_body empty.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}
}
