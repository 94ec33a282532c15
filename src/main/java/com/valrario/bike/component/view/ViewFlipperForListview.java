package com.valrario.bike.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * ViewFlipper placed in a list header: while it is touched the list does not take the gesture,
 * so horizontal swipes reach the flipper.
 */
public class ViewFlipperForListview extends ViewFlipper {

	public ViewFlipperForListview(Context context) {
		super(context);
	}

	public ViewFlipperForListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
