/*
 * Hosts a NewsDetailFragment, copying the news id (or -1 when the intent lacks it) and the cover
 * URL from the launching intent into the fragment's arguments.
 */
package com.valrario.bike.ui.home;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class NewsDetailActivity extends BaseActivity {
	public static final String NEWS_ID = "news_id";
	public static final String NEWS_COVER = "news_cover";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout_activity);
		NewsDetailFragment mDetailFragment = new NewsDetailFragment();
		Bundle args = new Bundle();
		args.putInt(NEWS_ID, getIntent().getIntExtra(NEWS_ID, -1));
		args.putString(NEWS_COVER, getIntent().getStringExtra(NEWS_COVER));
		mDetailFragment.setArguments(args);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the one added before, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_body, mDetailFragment).commit();
		}
	}
	
}
