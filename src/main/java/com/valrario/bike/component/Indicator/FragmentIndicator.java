package com.valrario.bike.component.Indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar. Each tab is built from a TabInfo, in the order the main screen fills it: the
 * title string (getIconResId, 0 for an icon-only tab), the normal icon (getTitleResId) and the
 * selected icon (getSubtitleResId); the tab view's id is the page id. Tapping a tab selects it and
 * reports its page id; tapping the selected tab again also asks its fragment to refresh when the
 * fragment is a PageRefreshListener.
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

	public interface OnIndicateListener {
		void onIndicate(int pageId);
	}

	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private final List<View> mTabViews = new ArrayList<View>();
	private OnIndicateListener mListener;
	private int mCurrentId;

	public FragmentIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		mListener = listener;
	}

	public void addChild(TabInfo tab) {
		LinearLayout tabView = new LinearLayout(getContext());
		tabView.setOrientation(VERTICAL);
		tabView.setGravity(Gravity.CENTER);
		tabView.setId(tab.getPageId());
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(tab.getTitleResId());
		// a titled tab leaves room for its title in the bar
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tab.getIconResId() != 0 ? 28 : 44,
				getResources().getDisplayMetrics());
		tabView.addView(icon, new LayoutParams(iconSize, iconSize));
		if (tab.getIconResId() != 0) {
			TextView title = new TextView(getContext());
			title.setText(tab.getIconResId());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			title.setGravity(Gravity.CENTER);
			tabView.addView(title);
		}
		tabView.setOnClickListener(this);
		addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		mTabs.add(tab);
		mTabViews.add(tabView);
	}

	/**
	 * Selects the tab shown first.
	 */
	public void setDefaultView(int pageId) {
		setIndicator(pageId);
	}

	/**
	 * Shows the tab with this page id as selected, without reporting it.
	 */
	public void setIndicator(int pageId) {
		mCurrentId = pageId;
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo tab = mTabs.get(i);
			boolean selected = tab.getPageId() == pageId;
			View tabView = mTabViews.get(i);
			tabView.setSelected(selected);
			((ImageView) ((LinearLayout) tabView).getChildAt(0))
					.setImageResource(selected ? tab.getSubtitleResId() : tab.getTitleResId());
		}
	}

	@Override
	public void onClick(View v) {
		int pageId = v.getId();
		if (pageId == mCurrentId) {
			for (TabInfo tab : mTabs) {
				if (tab.getPageId() == pageId && tab.getFragment() instanceof TabInfo.PageRefreshListener) {
					((TabInfo.PageRefreshListener) tab.getFragment()).refreshPage();
				}
			}
		}
		setIndicator(pageId);
		if (mListener != null) {
			mListener.onIndicate(pageId);
		}
	}
}
