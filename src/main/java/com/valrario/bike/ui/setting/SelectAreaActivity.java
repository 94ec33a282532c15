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

		ProvinceFragment fragment = new ProvinceFragment();
		// Added to the back stack, so Back first pops this fragment and leaves layout_body empty
		// before the activity closes.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_body, fragment).addToBackStack(null).commit();
	}
}
