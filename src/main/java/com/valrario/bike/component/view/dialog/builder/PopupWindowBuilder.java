package com.valrario.bike.component.view.dialog.builder;

import android.content.Context;
import android.view.LayoutInflater;

public class PopupWindowBuilder extends DialogKinds {
	/**
	 * Keeps the context in its own field as well as in the inherited context.
	 */
	private Context context2;

	public PopupWindowBuilder(Context context) {
		this.context2 = context;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		self = this;
	}
}
