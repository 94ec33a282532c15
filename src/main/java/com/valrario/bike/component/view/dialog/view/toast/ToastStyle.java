/*
 * Holds one toast message: its inflated view with the text in android.R.id.message, a background
 * and duration taken from a Style, and the Activity whose content view it joins. The make methods
 * build it, and show hands it to MsgManager, which owns the timing and queueing. Dragging on the
 * view removes it early. isShowing means "attached to a parent" when removeOnHide is set, and
 * "visible" otherwise.
 */
package com.valrario.bike.component.view.dialog.view.toast;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.bike.R;

/**
 * Popup Toast<br>
 * 
 */
public class ToastStyle {

	/**
	 * The duration is in milliseconds and is used as the delay before removal. backgroundRes is a
	 * resource id passed to setBackgroundResource.
	 */
	public static class Style {
		public Style(int duration, int backgroundResId) {
			this.duration = duration;
			this.backgroundRes = backgroundResId;
		}

		private final int duration;
		private final int backgroundRes;

		@Override
		public boolean equals(Object obj) {
			// Two styles are equal when both duration and background match.
			if (obj instanceof Style) {
				Style other = (Style) obj;
				return other.duration == duration && other.backgroundRes == backgroundRes;
			}
			return false;
		}
	}

	public static final Style ALERT_STYLE = new Style(2000, R.color.alert);
	public static final Style CONFIRM_STYLE = new Style(2000, R.color.confirm);
	public static final Style INFO_STYLE = new Style(2000, R.color.info);
	/**
	 * These aliases refer to the same objects as the styles above.
	 */
	public static final Style SUCCESS = CONFIRM_STYLE;
	public static final Style ERROR = ALERT_STYLE;
	public static final Style DEFAULT = INFO_STYLE;

	private int duration = 2000;
	private final Activity activity;
	private ViewGroup.LayoutParams layoutParams;
	private View view;
	private boolean removeOnHide;

	public ToastStyle(Activity activity) {
		this.activity = activity;
	}

	public static ToastStyle make(Activity activity, CharSequence text, Style style) {
		return make(activity, text, style, R.layout.toast_msg_layout);
	}

	/**
	 * The layout must contain a TextView with id android.R.id.message, because the private make
	 * casts and fills it.
	 */
	public static ToastStyle make(Activity activity, CharSequence text, Style style, int layoutId) {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(layoutId, null);
		return make(activity, text, style, view, true);
	}

	/**
	 * Both public make paths pass removeOnHide as true, so their views are detached rather than
	 * hidden.
	 */
	private static ToastStyle make(Activity activity, CharSequence text, Style style, View view, boolean removeOnHide) {
		final ToastStyle result = new ToastStyle(activity);
		view.setBackgroundResource(style.backgroundRes);
		TextView tv = (TextView) view.findViewById(android.R.id.message);
		tv.setText(text);

		result.view = view;
		result.duration = style.duration;
		result.removeOnHide = removeOnHide;

		// Returning true consumes every touch. Only ACTION_MOVE triggers an early removal through
		// MsgManager.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					MsgManager.getInstance().remove(result);
					break;
				}
				return true;
			}
		});
		return result;
	}

	public void show() {
		MsgManager.getInstance().enqueue(this);
	}

	public boolean isShowing() {
		if (removeOnHide)
			return view != null && view.getParent() != null;
		else
			return view.getVisibility() == View.VISIBLE;
	}

	public Activity getActivity() {
		return activity;
	}

	public View getView() {
		return view;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Full width with wrapped height, created on first use and then reused.
	 */
	public ViewGroup.LayoutParams getLayoutParams() {
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return layoutParams;
	}

	public boolean isRemoveOnHide() {
		return removeOnHide;
	}
}
