/*
 * Base for UI-side callbacks that holds its Activity, and optionally its Fragment, only through
 * weak references, so pending requests do not keep them alive. Results are posted to the UI thread
 * only while the host still exists, is not finishing, and any fragment is still added. Otherwise
 * they are silently dropped.
 */
package com.valrario.bike.service.base.listener;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;

import java.lang.ref.WeakReference;

public abstract class UICallbackListener<T> {
	private WeakReference<Activity> mWeakActivity = null;
	private WeakReference<Fragment> mWeakFragment = null;
	
	public UICallbackListener(Activity activity) {
		mWeakActivity = new WeakReference<Activity>(activity);
	}
	
	public UICallbackListener(Fragment fragment) {
		// getActivity() is captured once here. If it is null at construction, every later post is
		// dropped.
		mWeakActivity = new WeakReference<Activity>(fragment.getActivity());
		mWeakFragment = new WeakReference<Fragment>(fragment);
	}
	
	public void runOnUIThread(Runnable runnable) {
		if(null == mWeakFragment) {
			if(null == mWeakActivity.get() || mWeakActivity.get().isFinishing()) {
				return;
			} else {
				mWeakActivity.get().runOnUiThread(runnable);
			}
		} else {
			// With a fragment, both it and its activity must still be alive, and the fragment must
			// be attached.
			if(null == mWeakActivity.get() || mWeakActivity.get().isFinishing() || null == mWeakFragment.get() || !mWeakFragment.get().isAdded()) {
				return;
			} else {
				mWeakActivity.get().runOnUiThread(runnable);
			}
		}
	}
	
	public abstract void handleSuccess(T response);
	
	public abstract void handleError(ErrorCode code);
	
	public Object getTag() {
		// Prefers the live fragment, falling back to the activity, which may be null.
		return (null != mWeakFragment && null != mWeakFragment.get()) ? mWeakFragment.get(): mWeakActivity.get();
	}
}
