/*
 * Hosts a RecordDetailFragment and passes it the launching intent's record_id (-1 when absent) as
 * an argument. On first creation it adds the fragment to layout_body; after recreation it takes
 * the fragment the manager restored.
 */
package com.valrario.bike.ui.ridetimeline;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class RecordDetailActivity extends BaseActivity {
	
	private RecordDetailFragment mDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_detail_layout_activity);
		mDetail=new RecordDetailFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("record_id", this.getIntent().getIntExtra("record_id", -1));
		mDetail.setArguments(bundle);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_body, mDetail).commit();
		} else {
			mDetail = (RecordDetailFragment) getSupportFragmentManager().findFragmentById(R.id.layout_body);
		}
		
	}
}
