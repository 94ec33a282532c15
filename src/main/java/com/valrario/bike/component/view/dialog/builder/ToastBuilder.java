package com.valrario.bike.component.view.dialog.builder;

import android.content.Context;

import com.valrario.bike.component.view.dialog.view.toast.ToastStyle.Style;

/**
 * Toast builder whose setters chain as ToastBuilder; the text is the toast message.
 */
public class ToastBuilder extends DialogBuilder2 {

	public ToastBuilder(Context context) {
		super(context);
	}

	@Override
	public ToastBuilder setStyle(Style style) {
		super.setStyle(style);
		return this;
	}

	public ToastBuilder setText(String text) {
		setMessage(text);
		return this;
	}

	public ToastBuilder setTextRes(int textId) {
		setMessage(textId);
		return this;
	}
}
