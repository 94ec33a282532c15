/*
 * Gives a wheel its item count, item texts and maximum length.
 */
package com.pelvenor.newwheel;

public interface WheelAdapter {
	public int getMaxLength();
	public int getItemCount();
	public String getItem(int index);
}
