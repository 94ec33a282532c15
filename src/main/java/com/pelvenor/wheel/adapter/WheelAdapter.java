/*
 * Abstract source of string items for a WheelView; subclasses supply count, items, index mapping
 * and selection handling, and the base class measures widths and drives the attached view.
 */
package com.pelvenor.wheel.adapter;

import android.graphics.Paint;

import com.pelvenor.wheel.WheelView;

/**
 * Wheel items adapter
 *
 */
public abstract class WheelAdapter {
	
	public abstract int getCount();

	public abstract String getItem(int index);

	public abstract int adjustIndex(int i);

	public abstract int clampIndex(int i);

	// calculate max text width of the first and last item
	public float getMaxTextWidth(Paint paint) {
		// For a two-item list the wider of items 0 and 1 wins; middle items are never measured.
		String maxText =getItem(0);
		String minText=getItem(getCount()-1);
		return Math.max(paint.measureText(maxText),paint.measureText(minText));
	}

	private WheelView wheelView;
	public void setWheelView(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	/**
	 * Calls go to the view stored by setWheelView, so that must run before this.
	 */
	public void updateWheel() {
		wheelView.computeTextBaseY();
		wheelView.refresh();
	}

    public abstract void onItemSelected(int index);
}
