package com.valrario.bike.component.view.wheelview;

/**
 * Called by LoopView when the wheel settles on another item.
 */
public interface OnWheelChangedListener {
	void onChanged(int position);
}
