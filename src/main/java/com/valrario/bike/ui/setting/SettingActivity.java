package com.valrario.bike.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.setting.fragment.ProfileEditorFragment;
import com.valrario.bike.ui.setting.fragment.SocialBindFragment;

import java.util.List;

/**
 * Settings container. Its fragments are stacked in layout_body, and Back walks back through them.
 */
public class SettingActivity extends BaseActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_layout_activity);

		// The root fragment goes on the back stack too, so the stack count is at least 1 while
		// settings are shown.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_body, new SettingFragment())
					.addToBackStack(null).commit();
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The profile editor asks before its unsaved changes are dropped.
		Fragment top = fragmentManager.findFragmentById(R.id.layout_body);
		if (top instanceof ProfileEditorFragment) {
			((ProfileEditorFragment) top).onBackPressed();
			return;
		}
		// Only pops while more than the root entry is stacked. At the root, Back finishes the
		// activity instead of showing an empty body.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result to any SocialBindFragment, matched by simple class name, so it can
		// finish a Weibo login (it ignores results while no Weibo bind was started). The request
		// code is not filtered.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		for (Fragment fragment : fragments) {
			if (fragment.getClass().getSimpleName()
					.equals("SocialBindFragment")) {
				SocialBindFragment bindFragment = (SocialBindFragment) fragment;
				bindFragment.wbAutoCallback(requestCode, resultCode, data);
			}
		}
	}
}
