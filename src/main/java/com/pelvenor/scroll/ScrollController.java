package com.pelvenor.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollController {

	private Scroller scroller;

	/**
	 * Creates a ScrollController object providing no custom interpolator (thus,
	 * using the default interpolator) and system default friction.
	 * 
	 * @param context the application's context.
	 */
	public ScrollController(Context context) {
		scroller = new Scroller(context);
	}

	/**
	 * Creates a ScrollController object providing the specified interpolator 
	 * and system default friction.
	 * 
	 * @param context the application's context
	 * @param interpolator the scroller's interpolator
	 */
	public ScrollController(Context context, Interpolator interpolator) {
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Negated so callers see positions in the same direction as the deltas they pass to
	 * startScroll.
	 */
	public int getCurrentX() {
		return -scroller.getCurrX();
	}

	public int getCurrentY() {
		return -scroller.getCurrY();
	}

	/**
	 * Call this when you want to know the new location. If it returns true, the
	 * animation is not yet finished. Call this if you want to known the
	 * position changes.
	 * 
	 * @return true if the animation is not yet finished
	 */
	public boolean computeScroll() {
		// Must be called once per frame before reading getCurrentX or getCurrentY, or they keep
		// returning the previous position.
		return scroller.computeScrollOffset();
	}

	/**
	 * The deltas are negated on the way into the Scroller, so a positive dy here moves
	 * getCurrentY() up by dy; the start point is the Scroller's current raw position.
	 */
	public void startScroll(int dx, int dy, int duration) {
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), -dx, -dy,
				duration);
	}

	/**
	 * x and y are raw Scroller coordinates and are not negated, unlike dx and dy.
	 */
	public void startScrollFrom(int x, int y, int dx, int dy, int duration) {
		scroller.startScroll(x, y, -dx, -dy, duration);
	}

	/**
	 * Stops the animation.
	 */
	public void stopScroll() {
		scroller.forceFinished(true);
	}
}
