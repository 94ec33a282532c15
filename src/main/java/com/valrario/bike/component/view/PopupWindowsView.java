package com.valrario.bike.component.view;

import android.widget.PopupWindow;

/**
 * Popup window for choosing a picture.
 */
public class PopupWindowsView extends PopupWindow {
}
