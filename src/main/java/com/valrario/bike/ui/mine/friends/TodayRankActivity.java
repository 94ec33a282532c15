/*
 * Shows the today_rank_layout_activity layout and nothing else; the activity adds no logic beyond
 * setting it.
 */
package com.valrario.bike.ui.mine.friends;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

@Deprecated
public class TodayRankActivity extends BaseActivity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_rank_layout_activity);
	}
}
