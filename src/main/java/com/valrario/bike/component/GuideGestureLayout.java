/*
 * Linear layout that passes every touch event it receives to a gesture detector supplied from
 * outside. Whatever that detector returns is reported as whether the event was consumed.
 */
package com.valrario.bike.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GuideGestureLayout extends LinearLayout {

	public GuideGestureLayout(Context context) {
		super(context);
	}

	public GuideGestureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GuideGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	GestureDetector mGesture;
	/**
	 * Call this before any touch reaches the layout, because onTouchEvent uses the detector
	 * directly.
	 */
	public void setCallback(GestureDetector gst ){
		this.mGesture = gst;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}	
	
}
