/*
 * Hosts the message center's two tabs, warnings (WARN) and notifications (NOTIFY), each a
 * MessageFragment kept in the child fragment manager under its own tag. initData reads the "from"
 * argument and adds only the tab it selects; later tab clicks go through changeView, which hides
 * the other tab and shows the chosen one, creating it on first visit. mIsWarn records the selected
 * tab so clicks on the current tab do nothing. Each child reports its unread count back through
 * unread(), which toggles that tab's dot. AppState.messageCenterShowing is true from view creation
 * until onDestroy.
 */
package com.valrario.bike.ui.mine.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;

/**
 * <p>
 * 消息中心的纯展现Fragment
 */
public class MessageCenterFragment extends BaseHttpFragment implements View.OnClickListener, MessageFragment.UnreadListener {

	/** 重要提示栏目 */
	public static final int WARN = 0;

	/** 通知栏目 */
	public static final int NOTIFY = 1;

	/** 重要提示fragment的标志位 */
	private static final String WARNFG = "warn";

	/** 通知fragment的标志位 */
	private static final String NOTIFYFG = "notifyf";

	/** 顶部返回 */
	private FrameLayout mTitleBackLayout;

	/** 重要提示的容器 */
	private RelativeLayout mWarnLayout;

	/** 通知的容器 */
	private RelativeLayout mNotifyLayout;

	/** 重要提示tab是否处于点击状态 */
	private boolean mIsWarn = true;

	/** 重要提示的未读消息 */
	private ImageView mUnreadWarn;

	/** 通知的未读消息 */
	private ImageView mUnreadNotify;

	/**
	 * Child fragment manager, assigned in initData and reused by changeView to find both tabs by
	 * tag.
	 */
	private FragmentManager mFragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.message_center_layout_fragment, container, false);
		// Stays true until onDestroy clears it.
		AppState.messageCenterShowing = true;
		return mRootView;
	}

	@Override
	protected void initView() {
		// initData sets backgrounds on mWarnLayout and mNotifyLayout, so these lookups must
		// already have run when it does.
		mTitleBackLayout = (FrameLayout) mRootView.findViewById(R.id.top_title_left_layout);
		mTitleBackLayout.setOnClickListener(this);
		mWarnLayout = (RelativeLayout) mRootView.findViewById(R.id.warn_lyt);
		mNotifyLayout = (RelativeLayout) mRootView.findViewById(R.id.notify_lyt);
		mWarnLayout.setOnClickListener(this);
		mNotifyLayout.setOnClickListener(this);
		mUnreadWarn = (ImageView) mRootView.findViewById(R.id.unread_warn_image);
		mUnreadNotify = (ImageView) mRootView.findViewById(R.id.unread_notify_image);
	}

	@Override
	protected void initData() {
		mFragmentManager = getChildFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Tabs restored by the child manager are removed, so only the tab added below is shown.
		for (String tag : new String[]{WARNFG, NOTIFYFG}) {
			if (mFragmentManager.findFragmentByTag(tag) != null) {
				ft.remove(mFragmentManager.findFragmentByTag(tag));
			}
		}
		// The arguments come from the host activity; with none, the warning tab is used.
		Bundle intentData = getArguments();
		Bundle params = new Bundle();
		if (intentData == null) {
			params.putInt("from", WARN);
		} else {
			// A missing "from" key reads as WARN (0).
			params.putInt("from", intentData.getInt("from", WARN));
		}
		MessageFragment messageFragment = new MessageFragment();
		messageFragment.setINotifyUnread(this);
		messageFragment.setArguments(params);
		if (intentData == null) {
			ft.add(R.id.content_lyt, messageFragment, WARNFG);
		} else {
			// Without a default this also reads a missing key as 0, matching the value passed to
			// the child.
			if (intentData.getInt("from") == WARN) {
				ft.add(R.id.content_lyt, messageFragment, WARNFG);
			} else {
				// Any value other than WARN lands here, for example 1: the tab is tagged NOTIFYFG,
				// mIsWarn becomes false and the notify layout gets the dark background that marks
				// the selected tab.
				ft.add(R.id.content_lyt, messageFragment, NOTIFYFG);
				mIsWarn = false;
				mWarnLayout.setBackgroundResource(R.drawable.block_bg_left_radius_nopadding);
				mNotifyLayout.setBackgroundResource(R.drawable.block_darkbg_right_radius_nopadding);
			}
		}
		// Only one tab exists after this; the other is created lazily by changeView.
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_left_layout:
			// The back area closes the host activity.
			mWeakActivity.get().finish();
			break;
		case R.id.warn_lyt:
			// mIsWarn flips only after changeView, so a click on the tab already shown does
			// nothing.
			if (!mIsWarn) {
				changeView(v);
				mIsWarn = true;
			}
			break;
		case R.id.notify_lyt:
			if (mIsWarn) {
				changeView(v);
				mIsWarn = false;
			}
			break;
		}
	}

	/**
	 * 不同Fragment监听 确保不同的Fragment能分开管理未读消息
	 */
	private void changeView(View v) {
		// Either lookup may be null if that tab has not been created yet.
		Fragment warnfg = mFragmentManager.findFragmentByTag(WARNFG);
		Fragment notifyfg = mFragmentManager.findFragmentByTag(NOTIFYFG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The clicked tab gets the dark background; the other gets the plain one.
		if (v.getId() == R.id.warn_lyt) {
			mWarnLayout.setBackgroundResource(R.drawable.block_darkbg_left_radius_nopadding);
			mNotifyLayout.setBackgroundResource(R.drawable.block_bg_right_radius_nopadding);
			if (notifyfg != null) {
				// Hiding rather than removing keeps the other tab's fragment and its loaded list
				// for when it is shown again.
				ft.hide(notifyfg);
			}

			if (warnfg != null) {
				ft.show(warnfg);
			} else {
				// First visit to the warning tab: a new fragment is created with this fragment as
				// its unread listener.
				Bundle warnData = new Bundle();
				warnData.putInt("from", WARN);
				MessageFragment warnMessageFragment = new MessageFragment();
				warnMessageFragment.setINotifyUnread(this);
				warnMessageFragment.setArguments(warnData);
				ft.add(R.id.content_lyt, warnMessageFragment, WARNFG);
			}
		} else {
			mWarnLayout.setBackgroundResource(R.drawable.block_bg_left_radius_nopadding);
			mNotifyLayout.setBackgroundResource(R.drawable.block_darkbg_right_radius_nopadding);
			if (warnfg != null) {
				ft.hide(warnfg);
			}
			if (notifyfg != null) {
				ft.show(notifyfg);
			} else {
				// First visit to the notify tab, built the same way with NOTIFY.
				Bundle notifyData = new Bundle();
				notifyData.putInt("from", NOTIFY);
				MessageFragment notifyMessageFragment = new MessageFragment();
				notifyMessageFragment.setINotifyUnread(this);
				notifyMessageFragment.setArguments(notifyData);
				ft.add(R.id.content_lyt, notifyMessageFragment, NOTIFYFG);
			}
		}
		ft.commit();
	}

	/**
	 * 重要提示有无未读
	 */
	public void displayWarnUnRead(boolean show) {
		if (show) {
			// GONE removes the dot without keeping its space.
			mUnreadWarn.setVisibility(View.VISIBLE);
		} else {
			mUnreadWarn.setVisibility(View.GONE);
		}
	}

	/**
	 * 通知有无未读
	 */
	public void displayNotifyUnRead(boolean show) {
		if (show) {
			mUnreadNotify.setVisibility(View.VISIBLE);
		} else {
			mUnreadNotify.setVisibility(View.GONE);
		}
	}

	@Override
	public void unread(int from, int unreadCount) {
		// Any count above zero shows the dot; zero or less hides it, for example unread(NOTIFY, 3)
		// shows the notify dot.
		boolean show = unreadCount > 0 ? true : false;
		// Any from other than WARN updates the notify dot.
		if (from == WARN) {
			displayWarnUnRead(show);
		} else {
			displayNotifyUnRead(show);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared here, matching the set in onCreateView.
		AppState.messageCenterShowing = false;
	}
}
