package com.valrario.bike.component.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvenor.wheel.FontLoader;

/**
 * TextView drawn in the app's condensed font (assets/fonts/cond.ttf).
 */
public class CondTextView extends TextView {

	public CondTextView(Context context) {
		super(context);
		setTypeface(FontLoader.getTypeface(context));
	}

	public CondTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.getTypeface(context));
	}

	public CondTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontLoader.getTypeface(context));
	}
}
