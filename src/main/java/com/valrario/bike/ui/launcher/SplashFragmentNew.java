/*
 * An onboarding screen that swipes through four guide layouts in a ViewPager, above a row of
 * indicator dots, with buttons for join, login and experience. initView wires the buttons and the
 * back handling from the base fragment, and initData then builds the pager. The dot row is created
 * with one child per page. setIndicatorLine repaints every dot on each page change, so the
 * highlighted one always follows the selected page.
 */
package com.valrario.bike.ui.launcher;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrario.bike.R;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class SplashFragmentNew extends BaseLoginFragment implements View.OnClickListener {
	private LinearLayout mIndicator;
	private ViewPager mPager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.splash_layout_fragment, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mPager = (ViewPager) mRootView.findViewById(R.id.guide_viewpager);
		mIndicator = (LinearLayout) mRootView.findViewById(R.id.indicator_layout);

		mRootView.findViewById(R.id.join_textview).setOnClickListener(this);
		mRootView.findViewById(R.id.login_textview).setOnClickListener(this);
		mRootView.findViewById(R.id.experience).setOnClickListener(this);
		initBackListen();
	}

	@Override
	protected void initData() {
		initViewPager();
	}

	private void initViewPager() {
		List<View> views = new ArrayList<>();
		// The guide views are inflated once and held in this list. The adapter reuses the same
		// instances, adding them to the pager and removing them as pages are created and
		// destroyed.
		views.add(LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.guide_one_layout_fragment, null));
		views.add(LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.guide_two_layout_fragment, null));
		views.add(LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.guide_three_layout_fragment, null));
		views.add(LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.guide_four_layout_fragment, null));

		// The count of 4 must match the number of guide views, because setIndicatorLine also loops
		// to 4 and would fail on a missing child.
		for (int i = 0; i < 4; i++) {
			View imageView = new View(mWeakActivity.get());
			// Each dot's id is its index, which is also its position in mIndicator, so
			// getChildAt(i) in setIndicatorLine finds the same dot.
			imageView.setId(i);
			imageView.setBackground(getResources().getDrawable(R.drawable.indicator_select_bg_splash));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.indicator_width),
					getResources().getDimensionPixelSize(R.dimen.indicator_height));
			// Only dots after the first get a left margin, so the spacing falls between dots and
			// not before the first one.
			if (i != 0) {
				layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.indicator_line_margin), 0, 0, 0);
			}
			mIndicator.addView(imageView, i, layoutParams);
		}
		// The pager opens on page 0, so the first dot is highlighted and all the others are reset
		// to normal.
		setIndicatorLine(0);
		mPager.setAdapter(new ViewPagerAdapter(views));
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				setIndicatorLine(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setIndicatorLine(int position) {
		for (int i = 0; i < 4; i++) {
			if (i == position) {
				mIndicator.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.indicator_select_bg_splash));
			} else {
				mIndicator.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.indicator_normal_bg_splash));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.join_textview:
				gotoRegisterPageWithoutPush();
				break;
			case R.id.login_textview:
				gotoLoginPageWithoutPush();
				break;
			case R.id.experience:
				gotoExperiencePageV();
				break;
			default:
				break;
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list reports zero pages rather than failing.
			return (views != null) ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved, so the page views are rebuilt from
			// the list each time.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
