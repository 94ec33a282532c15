/*
 * The base type for anything that can be shown, plus a static factory that maps a DialogKind to a
 * new builder for an Activity.
 */
package com.valrario.bike.component.view.dialog.view;

import android.app.Activity;

import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.builder.DialogKinds;
import com.valrario.bike.component.view.dialog.builder.DialogKinds.DialogKind;
import com.valrario.bike.component.view.dialog.builder.PopupWindowBuilder;

public abstract class DialogFactory {
	public abstract void show();

	@SuppressWarnings("unchecked")
	public static <T> T create(DialogKind kind, Activity activity) {
		DialogKinds kinds = null;
		switch (kind) {
		case DIALOGBUILDER:
			kinds = new DialogBuilder(activity);
			break;
		case TOASTBUILDER:
			kinds = new DialogBuilder2(activity);
			break;
		case POPUPWINDOWBUILDER:
			kinds = new PopupWindowBuilder(activity);
			break;
		default:
			break;
		}
		return (T) kinds;
	}
}
