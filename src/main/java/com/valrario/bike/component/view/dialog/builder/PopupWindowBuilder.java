package com.valrario.bike.component.view.dialog.builder;

import android.content.Context;

public class PopupWindowBuilder extends DialogKinds {
	/**
	 * Keeps the context in its own field, not the inherited context.
	 */
	private Context context2;

	public PopupWindowBuilder(Context context) {
		this.context2 = context;
		self = this;
	}
}
