/*
 * Holds the state shared by the builders: dialog theme, attribute style, layout, context, inflater
 * and window gravity. Each subclass sets self to itself so the shared setters can return the
 * concrete builder type.
 */
package com.valrario.bike.component.view.dialog.builder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.valrario.bike.R;

/**
 * Base class of the dialog, toast and popup window builders<br>
 * 
 */
public abstract class DialogKinds<T> {

	public enum DialogKind {
		DIALOGBUILDER, TOASTBUILDER, POPUPWINDOWBUILDER
	}

	protected int dialogTheme = R.style.MyDialog;
	protected int dialogViewStyle = R.style.DialogViewStyle;
	protected int layoutRes = R.layout.custom_layout_popview;
	protected Context context;
	protected LayoutInflater inflater;
	protected View contentView;
	/**
	 * DialogBuilder uses this for the window gravity and for choosing the slide animation.
	 */
	protected int gravity = Gravity.CENTER;
	protected T self;

	/**
	 * Needs inflater to be set by the subclass constructor; re-inflates contentView from the new
	 * layout.
	 */
	public T setLayout(int layoutRes) {
		this.layoutRes = layoutRes;
		this.contentView = inflater.inflate(layoutRes, null);
		return self;
	}

	public T setGravity(int gravity) {
		this.gravity = gravity;
		return self;
	}
}
