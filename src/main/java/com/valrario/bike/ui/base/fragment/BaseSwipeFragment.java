/*
 * Adds back-button handling to the fragment chain: initBackListen wires the title bar's left
 * button to hide the soft keyboard and then call the activity's onBackPressed. It also holds key
 * and default-value constants for uid, name, thread id and photo.
 */
package com.valrario.bike.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.valrario.bike.component.util.AppUtils;

/**
 * 
 * 需要侧滑的fragment的基础类
 */

public abstract class BaseSwipeFragment extends BasePicFragment {

	public static final String DEFAULT_UID_VALUE = "700";
	public static final String TAG_UID = "uid";

	public static final String DEFAULT_NAME_VALUE = "name";
	public static final String TAG_NAME = "name";

	public static final long DEFAULT_THREAD_ID_VALUE = 1L;
	public static final String TAG_THREAD_ID = "thread_id";

	public static final String DEFAULT_PHOTO_VALUE = "photo";
	public static final String TAG_PHOTO = "photo";

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Does nothing when mTopTitleView is null, so call it after that view is set.
	 */
	protected void initBackListen() {
		if (mTopTitleView != null) {
			mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toVanishKeyboard();
					mWeakActivity.get().onBackPressed();
				}
			});
		}
	}

	protected void toVanishKeyboard() {
		// 隐藏软键盘
		View focusedView = mWeakActivity.get().getWindow().peekDecorView();
		AppUtils.hideSoftInput((Context) mWeakActivity.get(), focusedView);
	}

}
