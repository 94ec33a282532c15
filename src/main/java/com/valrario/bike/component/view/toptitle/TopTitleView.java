package com.valrario.bike.component.view.toptitle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.R2;

/**
 * Title bar: a back area on the left (id top_title_left_layout), the title in the middle, an
 * action area on the right (id top_title_right_layout) and a divider line at the bottom. Texts,
 * icons, colors and sizes come from the TopTitleView attributes.
 */
public class TopTitleView extends RelativeLayout {

	private LinearLayout mLeftLayout;
	private ImageView mLeftImage;
	private TextView mLeftText;
	private LinearLayout mCenterLayout;
	private TextView mTitle;
	private ImageView mCenterImage;
	private LinearLayout mRightLayout;
	private TextView mRightText;
	private ImageView mRightImage;
	private View mDivide;

	public TopTitleView(Context context) {
		this(context, null);
	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		initAttrs(context, attrs);
	}

	private void initViews(Context context) {
		int padding = dp(12);

		mLeftLayout = new LinearLayout(context);
		mLeftLayout.setId(R.id.top_title_left_layout);
		mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLeftLayout.setPadding(padding, 0, padding, 0);
		mLeftImage = new ImageView(context);
		mLeftText = new TextView(context);
		mLeftText.setVisibility(GONE);
		mLeftLayout.addView(mLeftImage);
		mLeftLayout.addView(mLeftText);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftLayout, leftParams);

		mRightLayout = new LinearLayout(context);
		mRightLayout.setId(R.id.top_title_right_layout);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		mRightLayout.setPadding(padding, 0, padding, 0);
		mRightText = new TextView(context);
		mRightText.setVisibility(GONE);
		mRightImage = new ImageView(context);
		mRightImage.setVisibility(GONE);
		mRightLayout.addView(mRightText);
		mRightLayout.addView(mRightImage);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(mRightLayout, rightParams);

		mCenterLayout = new LinearLayout(context);
		mCenterLayout.setGravity(Gravity.CENTER);
		mTitle = new TextView(context);
		mTitle.setId(R.id.top_title_textview);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		mCenterImage = new ImageView(context);
		mCenterImage.setVisibility(GONE);
		mCenterLayout.addView(mTitle);
		mCenterLayout.addView(mCenterImage);
		LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		centerParams.addRule(CENTER_IN_PARENT);
		addView(mCenterLayout, centerParams);

		mDivide = new View(context);
		mDivide.setBackgroundColor(0xFFDDDDDD);
		LayoutParams divideParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divideParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mDivide, divideParams);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.TopTitleView);
		String title = a.getString(R2.Styleable.TopTitleView_title);
		if (title == null) {
			title = a.getString(R2.Styleable.TopTitleView_centerText);
		}
		if (title != null) {
			mTitle.setText(title);
		}
		mTitle.setTextColor(a.getColor(R2.Styleable.TopTitleView_topTitleColor, Color.BLACK));
		float titleSize = a.getDimension(R2.Styleable.TopTitleView_topTitleSize, 0);
		if (titleSize > 0) {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		}
		int centerDrawable = a.getResourceId(R2.Styleable.TopTitleView_centerDrawable, 0);
		if (centerDrawable != 0) {
			mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, centerDrawable, 0);
		}
		int centerImage = a.getResourceId(R2.Styleable.TopTitleView_centerImage, 0);
		if (centerImage != 0) {
			mCenterImage.setImageResource(centerImage);
			mCenterImage.setVisibility(VISIBLE);
		}

		float sideSize = a.getDimension(R2.Styleable.TopTitleView_bothSideSize, 0);
		if (sideSize > 0) {
			mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideSize);
			mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideSize);
		}
		int leftDrawable = a.getResourceId(R2.Styleable.TopTitleView_leftDrawable, 0);
		if (leftDrawable != 0) {
			mLeftImage.setImageResource(leftDrawable);
		}
		String leftText = a.getString(R2.Styleable.TopTitleView_leftText);
		if (leftText != null) {
			mLeftText.setText(leftText);
			mLeftText.setVisibility(VISIBLE);
		}
		int rightDrawable = a.getResourceId(R2.Styleable.TopTitleView_rightDrawable, 0);
		if (rightDrawable != 0) {
			setRightImage(rightDrawable);
		}
		String rightText = a.getString(R2.Styleable.TopTitleView_rightText);
		if (rightText != null) {
			mRightText.setText(rightText);
			mRightText.setVisibility(VISIBLE);
		}
		mRightText.setTextColor(a.getColor(R2.Styleable.TopTitleView_rightTextColor, Color.BLACK));
		a.recycle();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setLeftOnClickListener(OnClickListener listener) {
		mLeftLayout.setOnClickListener(listener);
	}

	public void setRightOnClickListener(OnClickListener listener) {
		mRightLayout.setOnClickListener(listener);
	}

	public void setCenterOnClickListener(OnClickListener listener) {
		mCenterLayout.setOnClickListener(listener);
	}

	public void setTitleOnClickListener(OnClickListener listener) {
		mTitle.setOnClickListener(listener);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setTitle(int titleRes) {
		mTitle.setText(titleRes);
	}

	public void setTitleVisible(boolean visible) {
		mCenterLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setTitleBg(int drawableRes) {
		mTitle.setBackgroundResource(drawableRes);
	}

	/**
	 * Size in sp.
	 */
	public void setTitleSize(int size) {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * A Typeface style: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC.
	 */
	public void setTitleStyle(int style) {
		mTitle.setTypeface(Typeface.defaultFromStyle(style));
	}

	/**
	 * Paddings in px: left and right, top and bottom.
	 */
	public void setTvTitlePadding(int leftRight, int topBottom) {
		mTitle.setPadding(leftRight, topBottom, leftRight, topBottom);
	}

	public void setRightText(int textRes) {
		mRightText.setText(textRes);
		mRightText.setVisibility(VISIBLE);
	}

	public void setRightImage(int drawableRes) {
		mRightImage.setImageResource(drawableRes);
		mRightImage.setVisibility(VISIBLE);
	}

	public void setRightLayoutGone() {
		mRightLayout.setVisibility(GONE);
	}

	public void setRightLayoutVisible() {
		mRightLayout.setVisibility(VISIBLE);
	}

	/**
	 * Left and right padding of the right area, from a dimension resource.
	 */
	public void setRightLayoutPadding(int dimenRes) {
		int padding = getResources().getDimensionPixelSize(dimenRes);
		mRightLayout.setPadding(padding, mRightLayout.getPaddingTop(), padding, mRightLayout.getPaddingBottom());
	}

	public void setBackVisible(boolean visible) {
		mLeftLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setDivideGone() {
		mDivide.setVisibility(GONE);
	}
}
