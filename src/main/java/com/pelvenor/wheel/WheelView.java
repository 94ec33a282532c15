package com.pelvenor.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel that wheel.adapter.WheelAdapter refreshes: the same wheel as GpsWheelView.
 */
public class WheelView extends GpsWheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
