package com.valrario.bike.component.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Countdown button: start() disables it and shows the seconds left ("59s", "58s", ...); when the
 * time is up, or on stop(), it is enabled again and shows its text from before start().
 */
public class ChronometerButton extends Button {

	private int mTime;
	private int mLeft;
	private CharSequence mTitle;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mLeft--;
			if (mLeft <= 0) {
				stop();
			} else {
				setText(mLeft + "s");
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public ChronometerButton(Context context) {
		super(context);
	}

	public ChronometerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChronometerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Countdown length in seconds, used by the next start().
	 */
	public void setTime(int seconds) {
		mTime = seconds;
	}

	public void start() {
		mHandler.removeCallbacks(mTick);
		mTitle = getText();
		mLeft = mTime;
		setEnabled(false);
		setText(mLeft + "s");
		mHandler.postDelayed(mTick, 1000);
	}

	public void stop() {
		mHandler.removeCallbacks(mTick);
		setEnabled(true);
		if (mTitle != null) {
			setText(mTitle);
		}
	}
}
