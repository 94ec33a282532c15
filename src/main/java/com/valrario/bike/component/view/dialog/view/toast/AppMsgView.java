/*
 * Adapts a ToastStyle to DialogFactory. The view is inflated with the default toast layout at
 * construction, and show() queues it.
 */
package com.valrario.bike.component.view.dialog.view.toast;

import android.app.Activity;
import android.content.Context;

import com.valrario.bike.component.view.dialog.view.DialogFactory;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle.Style;

public class AppMsgView extends DialogFactory {

	private ToastStyle appMsg;

	public AppMsgView(Context context, String message, Style style) {
		appMsg = ToastStyle.make((Activity) context, message, style);
	}

	@Override
	public void show() {
		appMsg.show();
	}
}
