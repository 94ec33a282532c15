package com.valrario.bike.component.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Loading dialog; callers set its content view. A touch outside does not close it.
 */
public class LodingDialog extends Dialog {

	public LodingDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
	}
}
