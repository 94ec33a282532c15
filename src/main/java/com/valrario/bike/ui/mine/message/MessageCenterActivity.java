package com.valrario.bike.ui.mine.message;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.mine.message.fragment.MessageCenterFragment;

/**
 * <p>
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_layout_activity);
		MessageCenterFragment fragment = new MessageCenterFragment();
		Bundle bundle = new Bundle();
		// A missing intent or extra gives 0, which MessageCenterFragment reads as WARN, so the
		// warning tab is the default.
		bundle.putInt("from", getIntent()==null?0:getIntent().getIntExtra("from", 0));
		fragment.setArguments(bundle);
		// The fragment is added only on first creation; after a config change it is restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
		}
	}
}
