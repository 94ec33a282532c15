/*
 * Draws a ride-distance chart for one BikeTotalInfo period on a white background. bindData
 * replaces the render list with an axis render and a bar render built from the same X and Y
 * ranges, then requests a redraw. onDraw hands each render the context, the clip size and the
 * selection flag, in that order, before asking it to draw. Selection state is kept here and pushed
 * to every render on each draw, so setSelected alone does not repaint.
 */
package com.valrario.bike.component.view.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.chart.render.AxisRender;
import com.valrario.bike.component.view.chart.render.BarRender;
import com.valrario.bike.component.view.chart.render.BaseRender;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;

import java.util.ArrayList;
import java.util.List;

public class GrapView extends View {
	private Rect mRect = new Rect();
	private List<BaseRender> mRenderArray = new ArrayList<BaseRender>();
	private boolean mIsSelected;
	private String mStrMonth;
	private String mStrDay;

	public GrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrMonth = context.getResources().getString(R.string.bike_data_month);
		mStrDay = context.getResources().getString(R.string.bike_data_day);
	}

	public void addRender(BaseRender render) {
		mRenderArray.add(render);
	}

	@Override
	public void setSelected(boolean selected) {
		mIsSelected = selected;
	}

	/**
	 * Builds a month title when the period has more than 7 days and a start-to-end day range
	 * otherwise; the end date's year plus 年 is put before each date only when the end is outside
	 * the current year.
	 */
	private String getTitle(BikeTotalInfo info) {
		String title = "";
		if (info.getDayList().size() > 7) {
			if (DateUtils.isCurrentYear(info.getEnd())) {
				title = DateUtils.monthOf(info.getStart()) + mStrMonth;
			} else {
				title = DateUtils.yearOf(info.getEnd()) + "年"
						+ DateUtils.monthOf(info.getStart()) + mStrMonth;
			}
		} else {
			if (DateUtils.isCurrentYear(info.getEnd())) {
				title = DateUtils.monthOf(info.getStart()) + mStrMonth
						+ DateUtils.dayOfMonth(info.getStart()) + mStrDay
						+ " - " + DateUtils.monthOf(info.getEnd()) + mStrMonth
						+ DateUtils.dayOfMonth(info.getEnd()) + mStrDay;
			} else {
				title = DateUtils.yearOf(info.getEnd()) + "年"
						+ DateUtils.monthOf(info.getStart()) + mStrMonth
						+ DateUtils.dayOfMonth(info.getStart()) + mStrDay
						+ " - " + DateUtils.yearOf(info.getEnd()) + "年"
						+ DateUtils.monthOf(info.getEnd()) + mStrMonth
						+ DateUtils.dayOfMonth(info.getEnd()) + mStrDay;
			}
		}
		return title;
	}

	public void bindData(BikeTotalInfo info) {
		// Clearing first keeps repeated binds from stacking renders, and info.build() runs before
		// its start, end, maxY and day data are read.
		mRenderArray.clear();
		info.build();
		// The X range runs from the start's day of month to the end's, while Y always starts at 0.
		float minX = Float.valueOf(DateUtils.dayOfMonth(info.getStart()));
		float maxX = Float.valueOf(DateUtils.dayOfMonth(info.getEnd()));
		float minY = 0;
		float maxY = Float.valueOf(info.getMaxY());
		String[] dayUnitArray = getContext().getResources().getStringArray(
				R.array.week);
		String title = getTitle(info);
		// Periods longer than 7 days label the X axis with the day strings, and shorter ones with
		// the week names array.
		AxisRender axis = new AxisRender(minX, maxX, minY, maxY,
				info.getDayList().size() > 7 ? info.getDays() : dayUnitArray,
				title);
		BarRender bar = new BarRender(minX, maxX, minY, maxY,
				info.getDays(), info.getDayDistance());
		// The axis is added first so the bars paint over its grid lines.
		mRenderArray.add(axis);
		mRenderArray.add(bar);
		this.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		// The clip bounds give the drawing area passed to every render.
		canvas.getClipBounds(mRect);
		for (BaseRender render : mRenderArray) {
			// attach must come before measure, since measure reads the margins that attach loads.
			render.attach(getContext());
			render.measure(mRect.width(), mRect.height());
			render.setSelected(mIsSelected);
			// An InterruptedException from one render is printed, and the remaining renders still
			// draw.
			try {
				render.draw(canvas, null, mRect.left, mRect.top,
						mRect.width(), mRect.height());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
