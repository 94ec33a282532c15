/*
 * A vertical picker that draws the adapter's items as evenly spaced text rows and lets the user
 * drag and fling through them. Touch moves change scrollY, an offset that is clamped and then
 * added to every row in onDraw. After a release, the view animates to the nearest row. onMeasure
 * derives the text baseline and the bounds of the centre band. onDraw paints the rows in three
 * passes with different paints: all rows, then rows within one row of the centre, then the centre
 * band with its side labels and a translucent tint.
 */
package com.pelvenor.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.pelvenor.resources.ResourceIds;
import com.pelvenor.scroll.ScrollStep;
import com.pelvenor.scroll.ScrollableView;
import com.pelvenor.wheel.adapter.GpsWheelAdapter;

import java.util.LinkedList;

public class GpsWheelView extends ScrollableView implements View.OnClickListener {

	private Paint textPaintFirst;
	private Paint textPaintSecond;
	// split line paint
	private Paint linePaint;
	private Paint midLineBgPaint;
	private String mLeftText ;
	private String mRightText ;

	/**
	 * textBaseY is the baseline of row 0 when scrollY is zero; it is set in computeTextBaseY.
	 */
	private float textSize, textBaseY;
	private float textCurrentSize;
	private int textGravity;
	/**
	 * itemHeight is the spacing between rows and the unit for all index math.
	 */
	private float itemHeight, lineSplitHeight;
	/**
	 * contentHeight is the total height of all rows; its negative is the lower bound for scrollY.
	 */
	private float contentHeight;

	/**
	 * scrollY is zero at the first row and grows more negative as later rows move up; it is kept
	 * between -contentHeight and lineSplitHeight.
	 */
	private float scrollY;
	private float lastEventY;

	private VelocityTracker velocityTracker;
	private Rect midLeftRect;
	private Rect midRightRect;
	/**
	 * secondRect is the centre band widened by one itemHeight above and below; like thirdRect, it
	 * is built on the first draw from bounds set in onMeasure.
	 */
	private Rect secondRect;
	private float secondRectTop;
	private float secondRectBottom;
	private Rect thirdRect;
	private float thirdRectTop;
	private float thirdRectBottom;

	private GpsWheelAdapter adapter;

	private Paint textPaintThird;

	public GpsWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(attrs);
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				ResourceIds.WheelStyleable.wheel);
		int textColorFirst = a.getColor(ResourceIds.WheelStyleable.wheel_textColorFirst, Color.WHITE);
		int textColorSecond = a.getColor(ResourceIds.WheelStyleable.wheel_textColorSecond, Color.WHITE);
		int textColorThird =  a.getColor(ResourceIds.WheelStyleable.wheel_textColorThird, Color.WHITE);
		int bgColor =  a.getColor(ResourceIds.WheelStyleable.wheel_midLineBgColor, Color.WHITE);
		// These dimensions are -1 when the attribute is absent, and every row size below derives
		// from them.
		textSize =  a.getDimension(ResourceIds.WheelStyleable.wheel_textSize, -1.0f);
		textCurrentSize =  a.getDimension(ResourceIds.WheelStyleable.wheel_textCurrentSize, -1.0f);
		// Falls back to the normal size when the current-row size is missing or not positive.
		textCurrentSize = textCurrentSize > 0 ? textCurrentSize : textSize;
		int lineColor =  a.getColor(ResourceIds.WheelStyleable.wheel_splitLineColor, Color.WHITE);
		lineSplitHeight =  a.getDimension(ResourceIds.WheelStyleable.wheel_lineSplitHeight, -1.0f);
		// Example: a textSize of 40 and a lineSplitHeight of 20 give rows 60 apart.
		itemHeight = textSize + lineSplitHeight;
		
		

		// The default -1 takes the non-zero branch in computeTextX.
		textGravity =  a.getInt(ResourceIds.WheelStyleable.wheel_textGravity, -1);

		textPaintFirst = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaintFirst.setTextSize(textSize);
		textPaintFirst.setColor(textColorFirst);

		// The copies inherit the size and the anti-alias flag; only their colour differs.
		textPaintSecond = new TextPaint(textPaintFirst);
		textPaintThird = new TextPaint(textPaintFirst);
		textPaintSecond.setColor(textColorSecond);
		textPaintThird.setColor(textColorThird);

		linePaint = new Paint();
		linePaint.setColor(lineColor);

		midLineBgPaint = new Paint();
		midLineBgPaint.setColor(bgColor);
		

		
		mLeftText = a.getString(ResourceIds.WheelStyleable.wheel_pickerLeftText);
		mRightText = a.getString(ResourceIds.WheelStyleable.wheel_pickerRightText);
		

		// Every attribute is read before recycling, since the TypedArray must not be used
		// afterwards.
		a.recycle();
	}

	@Override
	protected void onInit(Context context) {
		super.onInit(context);
		setInterpolator(context, new DecelerateInterpolator());
		setOnClickListener(this);
		// Obtained once and fed every touch event; fling reads its velocity.
		velocityTracker = VelocityTracker.obtain();
	}

	public void setAdapter(GpsWheelAdapter adapter) {
		// render runs before the adapter is given this view.
		this.adapter = adapter;
		render();
		this.adapter.setWheelView(this);
	}

	public GpsWheelAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn without items; getCurrentItemIndex also assumes a non-empty adapter.
		if (adapter != null && adapter.getCount() > 0) {
			drawSplitLine(canvas);
			// Each text pass translates the canvas once per row, so save and restore bring the
			// next pass back to the origin.
			canvas.save();
			drawText(canvas, textPaintFirst);
			canvas.restore();

			canvas.save();
			if (secondRect == null) {
				secondRect = new Rect(0, (int) secondRectTop,
						getMeasuredWidth() , (int) secondRectBottom);
			}
			// This pass repaints rows near the centre in the second colour, over the first pass.
			canvas.clipRect(secondRect);
			drawText(canvas, textPaintSecond);
			canvas.restore();

			canvas.save();
			if (thirdRect == null) {
				thirdRect = new Rect(0, (int) thirdRectTop,
						getMeasuredWidth() - 0, (int) thirdRectBottom);
			}
			canvas.clipRect(thirdRect);
			drawMidLineText(canvas, textPaintThird);
			// drawPaint fills the whole clip, so the tint covers only the centre band.
			if (midLineBgPaint != null) {
				drawMidLineBg(canvas, midLineBgPaint);
			}

			canvas.restore();
		}
	}

	private void drawSplitLine(Canvas canvas) {
		// Lines at the top and bottom edges of the centre band.
		canvas.drawLine(0, thirdRectTop, getMeasuredWidth(), thirdRectTop,
				linePaint);
		canvas.drawLine(0, thirdRectBottom, getMeasuredWidth(), thirdRectBottom,
				linePaint);
	}

	/**
	 * Works like drawText, but also draws mLeftText and mRightText 200 pixels to the left and
	 * right of each row's x.
	 */
	private void drawMidLineText(Canvas canvas, Paint textPaint) {
		float textWidth = adapter.getMaxTextWidth(textPaint);
		int count = adapter.getCount();
		int contentMeasuredWidth = getMeasuredWidth();
		int currentItemIndex = getCurrentItemIndex();
		textPaint.setTypeface(FontLoader.getTypeface(getContext()));
		// computedScrollY is not reset inside the loop, so the current row and every later row
		// share the same centring offset.
		float computedScrollY = 0;
		for (int i = 0; i < count; i++) {
			if (currentItemIndex != i) {
				textPaint.setTextSize(textSize);
			} else {
				textPaint.setTextSize(textCurrentSize);
				FontMetrics metrics = textPaint.getFontMetrics();
				float height = (float) Math.ceil((metrics.descent - metrics.ascent));
				// This is the band's spare height. Example: a band from 130 to 180 with a text
				// height of 47 leaves 3, so drawY gains 1.5.
				computedScrollY = thirdRectBottom - thirdRectTop - height;
			}
			String text = (adapter.getItem(i));
			float textX = computeTextX(textWidth, contentMeasuredWidth,
					textPaint.measureText(text));
			
			// drawY is the same for each row because the canvas moves down itemHeight after each
			// one, so row i lands at drawY + i * itemHeight.
			float drawY = textBaseY + scrollY + computedScrollY / 2f;
			canvas.drawText(text, textX, drawY, textPaint);
			if (mLeftText != null) {
				canvas.drawText(mLeftText, textX - 200, drawY, textPaint);
			}
			if (mRightText != null) {
				canvas.drawText(mRightText, textX + 200, drawY, textPaint);
			}
			canvas.translate(0, itemHeight);
		}
	}

	private void drawMidLineBg(Canvas canvas, Paint textPaint) {
		// An alpha of 50 out of 255 makes the band colour translucent.
		textPaint.setAlpha(50);
		canvas.drawPaint(textPaint);
	}

	private void drawText(Canvas canvas, Paint textPaint) {
		float textWidth = adapter.getMaxTextWidth(textPaint);
		int count = adapter.getCount();
		int contentMeasuredWidth = getMeasuredWidth();
		int currentItemIndex = getCurrentItemIndex();
		textPaint.setTypeface(FontLoader.getTypeface(getContext()));
		float computedScrollY = 0;
		for (int i = 0; i < count; i++) {
			if (currentItemIndex != i) {
				textPaint.setTextSize(textSize);
			} else {
				textPaint.setTextSize(textCurrentSize);
				FontMetrics metrics = textPaint.getFontMetrics();
				float height = (float) Math.ceil((metrics.descent - metrics.ascent));
				computedScrollY = thirdRectBottom - thirdRectTop - height;
				
			}
			String text = (adapter.getItem(i));
			float textX = computeTextX(textWidth, contentMeasuredWidth,
					textPaint.measureText(text));
	
			float drawY = textBaseY + scrollY + computedScrollY / 2f;
			canvas.drawText(text, textX, drawY, textPaint);
			canvas.translate(0, itemHeight);
		}
	}

	/**
	 * Example: a width of 400, a text of 60, a widest text of 100 and zero padding give 170 for
	 * gravity 0, otherwise 190, which puts the right edge at 250, the right edge of the widest
	 * text centred. The width is halved with integer division.
	 */
	private float computeTextX(float textWidth, int contentMeasuredWidth,
			float measureText) {
		// gravity 0 centers each text on its own width, otherwise texts are aligned to the right edge of the widest one
		if (textGravity == 0) {
			return (contentMeasuredWidth / 2 - measureText / 2.0f
					+ getPaddingLeft() - getPaddingRight());
		} else {
			return (contentMeasuredWidth / 2 - textWidth / 2.0f + textWidth
					- measureText + getPaddingLeft() - getPaddingRight());
		}
	}

	/**
	 * Example: 5 items with textSize 40 and lineSplitHeight 20 give a contentHeight of 5*40 + 4*20
	 * = 280. Subtracting the font's negative top puts row 0's top at the band's top edge.
	 */
	public void computeTextBaseY() {
		if (adapter != null && adapter.getCount() > 0) {
			int count = adapter.getCount();
			float totalTextHeight = textSize * count;
			contentHeight = totalTextHeight + (count - 1) * lineSplitHeight;
			textBaseY = -textPaintFirst.getFontMetrics().top
					+ getMeasuredHeight() / 2 - textSize / 2.0f;
		}
	}

	/**
	 * Example: a measured height of 300 with 40/20 gives a centre band of 130..180 and a second
	 * band of 70..240.
	 */
	private void computeCenterRect() {
		if (adapter != null && adapter.getCount() > 0) {
			thirdRectTop = getMeasuredHeight() / 2 - textSize / 2.0f;
			thirdRectBottom = thirdRectTop + textSize + lineSplitHeight / 2.0f;
			secondRectTop = thirdRectTop - itemHeight;
			secondRectBottom = thirdRectBottom + itemHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both run after super.onMeasure, so getMeasuredHeight is valid; without an adapter they
		// leave the values unchanged.
		computeTextBaseY();
		computeCenterRect();
	}

	@Override
	public void onClick(View v) {
		// Any click sends a fixed list of four ScrollSteps to move.
		LinkedList<ScrollStep> stepList = new LinkedList<ScrollStep>();
		int duration = 2000;
		ScrollStep step1 = ScrollStep.create(200, 200, duration);
		ScrollStep step2 = ScrollStep.create(-200, -200);
		ScrollStep step3 = ScrollStep.create(200, -200);
		ScrollStep step4 = ScrollStep.create( 0, 0);
		stepList.add(step1);
		stepList.add(step2);
		stepList.add(step3);
		stepList.add(step4);
		
		move(stepList);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so this view keeps receiving the rest of the gesture.
		super.onTouchEvent(event);
		int action = event.getAction();
		velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running animation so the finger takes over.
			stopScroll();
			break;

		case MotionEvent.ACTION_MOVE:
			// The delta is taken from the previous event's Y, which is stored after the switch for
			// every action, so DOWN sets the starting point. The int cast drops fractional pixels.
			scrollY += (int) (event.getY() - lastEventY);
			makeSureScrollVisible();
			render();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Every way a gesture can end goes through fling, which also snaps to a row.
			fling();
			break;
		}
		lastEventY = event.getY();
		return true;
	}

	private int getCurrentY() {
		return (int) -scrollY;
	}

	@SuppressLint("NewApi")
	private void fling() {
		// 计算命定的一个手指运动时间后的滑动速度
		velocityTracker.computeCurrentVelocity(1000,
				ViewConfiguration.getMaximumFlingVelocity());

		// 将这次事件所消耗的速度复制出来
		float xVelocity = velocityTracker.getYVelocity();
		int startY = getCurrentY();

		// 移动距离，应该是一个与当前速度和一个系数相乘得到
		int offSet = 250;
		// This is the distance covered in 250 ms at the current speed. Example: 2000 px/s gives
		// 500.
		int distanceX = (int) (xVelocity / 1000 * offSet);

		// 方向需要与滑动方向一致
		int directionX = xVelocity > 0 ? -1 : 1;

		// 移动距离不超过剩余的可滚动范围
		int offset = (int) ((xVelocity > 0) ? Math.abs(scrollY)
				: (contentHeight - Math.abs(scrollY)));
		int dy = directionX
				* Math.min(Math.abs(distanceX),
						offset);
		// Slow releases skip the fling and snap straight to the nearest row.
		if (Math.abs(xVelocity) < ViewConfiguration.getMinimumFlingVelocity()) {
			// 滑动速度太小,直接滑动到指定位置
			scrollToRightPosition();
		} else {// Fling
			smoothScrollBy(0, startY , 0, dy, offSet);
			// The snap is posted after the same 250 used for the fling distance.
			scrollToRightPositionDelayed(offSet);
		}

	}

	private void scrollToRightPositionDelayed(int delayMillis) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollToRightPosition();
			}
		}, delayMillis);

	}

	private void scrollToRightPosition() {
		// The target is the nearest row's offset, index * itemHeight, starting from the current
		// -scrollY.
		int dy = (int) getItemPosition(getCurrentItemIndex());
		smoothScrollTo(0, -(int) scrollY, 0, dy, 250);
	}

	@Override
	public void doScrollTo(int x, int y) {
		// Only sets and clamps the offset; nothing here triggers a redraw.
		scrollY = y;
		makeSureScrollVisible();
	}


	private void makeSureScrollVisible() {
		// The upper bound lets the first row be pulled down by up to one split gap.
		if (scrollY > lineSplitHeight) {
			scrollY = lineSplitHeight;
		} else if (scrollY < -contentHeight) {
			scrollY = -contentHeight;
		}
	}

	public int getCurrentItemIndex() {
		int index;
		// An offset above the first row counts as row 0.
		if (scrollY > 0) {
			index = 0;
		} else {
			// Rounds to the nearest row. Example: scrollY -100 with itemHeight 60 gives 1 with a
			// yushu of 40, and 40 > 30, so the index is 2. An exact half stays on the lower index.
			index = (int) (Math.abs(scrollY) / itemHeight);
			int yushu = (int) (Math.abs(scrollY) % itemHeight);
			if (yushu > (itemHeight / 2f)) {
				index++;
			}
			// This clamp is needed because scrollY may reach -contentHeight, which lies past the
			// last row's offset of (count-1) * itemHeight.
			if (index > (adapter.getCount() -1)) {
				index = adapter.getCount() - 1;
			}
		}
		return index;
	}

	public String getCurrentItemString() {
		return adapter.getItem(getCurrentItemIndex());
	}

	public int getCurrentValue() {
		return adapter.adjustIndex(getCurrentItemIndex());
	}

	private float getItemPosition(int index) {
		return itemHeight * index;
	}

	public void select(int position) {
		// Jumps without animation or clamping; setCurrentValueIndex clamps through the adapter
		// first.
		scrollY = -getItemPosition(position);
		render();
	}

	/**
	 * Sets current value.
	 * 
	 * @param currentIndex
	 *            the current value to set.
	 */
	public void setCurrentValueIndex(int currentIndex) {
		currentIndex = adapter.clampIndex(currentIndex);
		select(currentIndex);
	}

	public void setStartValue(int id){
		// Changes no state of this view directly; the id goes only to the adapter's onItemSelected
		// and updateWheel.
		adapter.onItemSelected(id);
		adapter.updateWheel();
	}

}
