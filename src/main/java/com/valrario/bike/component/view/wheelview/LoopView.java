package com.valrario.bike.component.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The item in the middle band is the selected one; after a drag or
 * fling the wheel snaps to an item and tells the listener its index. By default the items repeat
 * endlessly; setNotLoop() stops the wheel at the first and last item.
 */
public class LoopView extends View {

	private static final int VISIBLE_ITEMS = 7;
	private static final int COLOR_CENTER = 0xFF313131;
	private static final int COLOR_OUTER = 0xFFAFAFAF;
	private static final int COLOR_DIVIDER = 0xFFC5C5C5;

	private List<String> mItems = new ArrayList<String>();
	private boolean mLoop = true;
	private OnWheelChangedListener mListener;
	private float mTextSize;
	private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDividerPaint = new Paint();

	/** Scroll position in items: 0 puts item 0 in the middle band. */
	private float mPosition;
	private int mSelected;
	private float mLastY;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mMinFling;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mOuterPaint.setColor(COLOR_OUTER);
		mOuterPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(COLOR_CENTER);
		mCenterPaint.setTextAlign(Paint.Align.CENTER);
		mDividerPaint.setColor(COLOR_DIVIDER);
		setTextSize(16);
	}

	public void setNotLoop() {
		mLoop = false;
	}

	public void setListener(OnWheelChangedListener listener) {
		mListener = listener;
	}

	public void setItems(List<String> items) {
		mItems = items;
		invalidate();
	}

	public void setInitPosition(int position) {
		mScroller.forceFinished(true);
		mSelected = position;
		mPosition = position;
		invalidate();
	}

	/**
	 * Text size in sp.
	 */
	public void setTextSize(float size) {
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		mOuterPaint.setTextSize(mTextSize);
		mCenterPaint.setTextSize(mTextSize * 1.2f);
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		return Math.max(1, Math.round(mTextSize * 2.2f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mItems.size();
		if (count == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		float bandTop = centerY - itemHeight / 2f;
		float bandBottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, bandTop, getWidth(), bandTop, mDividerPaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, mDividerPaint);

		int half = (int) Math.ceil(getHeight() / itemHeight / 2f) + 1;
		int first = (int) Math.floor(mPosition) - half;
		for (int k = first; k <= first + 2 * half + 1; k++) {
			int index = k;
			if (mLoop) {
				index = ((k % count) + count) % count;
			} else if (k < 0 || k >= count) {
				continue;
			}
			float rowCenter = centerY + (k - mPosition) * itemHeight;
			Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2f ? mCenterPaint : mOuterPaint;
			float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(mItems.get(index), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mItems.size() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mPosition = clamp(mPosition - (event.getY() - mLastY) / (float) getItemHeight());
			mLastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinFling) {
				int itemHeight = getItemHeight();
				int minY = mLoop ? Integer.MIN_VALUE / 2 : 0;
				int maxY = mLoop ? Integer.MAX_VALUE / 2 : (mItems.size() - 1) * itemHeight;
				mScroller.fling(0, (int) (mPosition * itemHeight), 0, -velocity, 0, 0, minY, maxY);
				invalidate();
			} else {
				snap();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mPosition = clamp(mScroller.getCurrY() / (float) getItemHeight());
			invalidate();
			if (mScroller.isFinished()) {
				snap();
			}
		}
	}

	/**
	 * Scrolls to the nearest item, then reports it once the scroll ends.
	 */
	private void snap() {
		int target = Math.round(mPosition);
		int itemHeight = getItemHeight();
		int from = Math.round(mPosition * itemHeight);
		int to = target * itemHeight;
		if (from != to) {
			mScroller.startScroll(0, from, 0, to - from, 200);
			invalidate();
			return;
		}
		mPosition = target;
		int count = mItems.size();
		int index = mLoop ? ((target % count) + count) % count : target;
		if (index != mSelected) {
			mSelected = index;
			if (mListener != null) {
				mListener.onChanged(index);
			}
		}
	}

	private float clamp(float position) {
		if (mLoop) {
			return position;
		}
		return Math.max(0, Math.min(position, mItems.size() - 1));
	}
}
