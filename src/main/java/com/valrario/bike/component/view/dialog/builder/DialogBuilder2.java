/*
 * Builds a toast-style message. The setters store the text and the Style, and create() wraps them
 * in a new AppMsgView returned as a DialogFactory. Nothing appears until show() is called on that
 * result.
 */
package com.valrario.bike.component.view.dialog.builder;

import android.content.Context;

import com.valrario.bike.component.view.dialog.view.DialogFactory;
import com.valrario.bike.component.view.dialog.view.toast.AppMsgView;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle.Style;

public class DialogBuilder2 extends DialogKinds {

	private AppMsgView toastView;
	/**
	 * An empty message is the default, and the text view receives it as is.
	 */
	private String message = "";
	/**
	 * Defaults to the alert style and its 2000 ms duration.
	 */
	private Style style = ToastStyle.ALERT_STYLE;

	public DialogBuilder2(Context context) {
		this.context = context;
		self = this;
	}

	public DialogFactory create() {
		// Each call makes a new view, which inflates its layout immediately.
		toastView = new AppMsgView(context, message, style);
		return toastView;
	}

	public DialogFactory build() {
		return create();
	}

	public DialogBuilder2 setToastStyle(Style style) {
		return setStyle(style);
	}

	public DialogBuilder2 setStyle(Style style) {
		this.style = style;
		return this;
	}

	public DialogBuilder2 setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder2 setMessage(int messageID) {
		// Resolved at once with the builder's context, so later changes to the resources are not
		// seen.
		this.message = context.getResources().getString(messageID);
		return this;
	}

	public DialogBuilder2 setMessageRes(int messageID) {
		return setMessage(messageID);
	}

}
