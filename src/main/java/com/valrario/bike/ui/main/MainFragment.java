package com.valrario.bike.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrario.bike.ui.base.fragment.BaseFragment;

/**
 * The bottom layer that MainActivity.moveAction stacks under the user page and the chat screen:
 * an empty page, so that Back through those screens ends on the tabs below it.
 */
public class MainFragment extends BaseFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = new FrameLayout(inflater.getContext());
		return mRootView;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}
}
