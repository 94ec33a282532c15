package com.pelvenor.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.LinkedList;

/**
 * A view that draws its own content at a scroll offset and animates that offset. Positions
 * passed to smoothScrollBy/smoothScrollTo grow as the content moves up; each animation frame
 * hands the subclass the matching offset (the negated position) through doScrollTo, then
 * redraws. When an animation, or the last step of move(), ends the ScrollListener is told.
 */
public abstract class ScrollableView extends View {

	public interface ScrollListener {
		void onScroll(View view);
	}

	private ScrollController scrollController;
	private ScrollListener scrollListener;
	private final LinkedList<ScrollStep> steps = new LinkedList<ScrollStep>();
	private boolean scrolling;

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context);
	}

	/**
	 * Called from the constructor; subclasses set up scrolling here.
	 */
	protected void onInit(Context context) {
		scrollController = new ScrollController(context);
	}

	public void setInterpolator(Context context, Interpolator interpolator) {
		scrollController = new ScrollController(context, interpolator);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Sets the content offset for the current animation frame.
	 */
	public abstract void doScrollTo(int x, int y);

	/**
	 * Redraws the content.
	 */
	public void render() {
		invalidate();
	}

	/**
	 * Redraws the content; may be called from any thread.
	 */
	public void refresh() {
		postInvalidate();
	}

	/**
	 * Animates the position from (x, y) by (dx, dy).
	 */
	public void smoothScrollBy(int x, int y, int dx, int dy, int duration) {
		scrollController.startScrollFrom(x, y, -dx, -dy, duration);
		scrolling = true;
		render();
	}

	/**
	 * Animates the position from (x, y) to (toX, toY).
	 */
	public void smoothScrollTo(int x, int y, int toX, int toY, int duration) {
		smoothScrollBy(x, y, toX - x, toY - y, duration);
	}

	/**
	 * Runs the steps one after another, each moving the offset by its distances from where the
	 * previous one ended.
	 */
	public void move(LinkedList<ScrollStep> stepList) {
		steps.clear();
		steps.addAll(stepList);
		nextStep();
	}

	public void stopScroll() {
		steps.clear();
		scrollController.stopScroll();
		scrolling = false;
	}

	private boolean nextStep() {
		if (steps.isEmpty()) {
			return false;
		}
		ScrollStep step = steps.removeFirst();
		scrollController.startScroll(step.getDistanceX(), step.getDistanceY(), step.getDuration());
		scrolling = true;
		render();
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scrolling) {
			return;
		}
		if (scrollController.computeScroll()) {
			doScrollTo(scrollController.getCurrentX(), scrollController.getCurrentY());
			render();
		} else {
			doScrollTo(scrollController.getCurrentX(), scrollController.getCurrentY());
			render();
			if (!nextStep()) {
				scrolling = false;
				if (scrollListener != null) {
					scrollListener.onScroll(this);
				}
			}
		}
	}
}
