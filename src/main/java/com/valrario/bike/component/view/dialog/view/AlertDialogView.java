/*
 * Wraps a built Dialog. show() and dismiss() do nothing while the owning Activity is finishing;
 * the context is cast to Activity, so it must be one. The shown flag tracks only this wrapper's
 * own calls, whereas isShowing asks the dialog itself. A dismissal by an option click or an
 * outside tap therefore changes isShowing but leaves shown true.
 */
package com.valrario.bike.component.view.dialog.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class AlertDialogView extends DialogFactory {

	private Context context;

	public Dialog getDialog() {
		return dialog;
	}

	private Dialog dialog;
	private boolean shown;

	public AlertDialogView(Dialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void show() {
		if (!((Activity) context).isFinishing()) {
			dialog.show();
			shown = true;
		}
	}

	public void dismiss() {
		if (!((Activity) context).isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			shown = false;
		}
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public boolean isDisplayed() {
		return isShowing();
	}

	public void display() {
		show();
	}

	public void close() {
		dismiss();
	}

	/**
	 * The dialog's window view, holding the option views by their ids.
	 */
	public View getView() {
		return dialog.getWindow().getDecorView();
	}
}
