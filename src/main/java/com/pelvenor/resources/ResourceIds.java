/*
 * Holds constant integer resource identifiers: the drawable ids, and the wheel's styleable
 * attribute array together with the position of each attribute inside it.
 */
package com.pelvenor.resources;

public final class ResourceIds {

	public static final class DrawableIds {
		public static final int wheel_bg = 0x7f020198;
		public static final int wheel_val = 0x7f020199;
		public static final int boder = 0x7f020023;  
	}
	
	public static final class WheelStyleable {
		/**
		 * Passed to obtainStyledAttributes, whose TypedArray is ordered like this array.
		 */
		public static final int[] wheel = { 0x7f010000, 0x7f010001, 0x7f010002,
				0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a };
		/**
		 * Each index below selects a TypedArray entry, so it must equal its attribute's position
		 * in the wheel array.
		 */
		public static final int wheel_lineSplitHeight = 0;
		public static final int wheel_midLineBgColor = 8;
		public static final int wheel_pickerLeftText = 9;
		public static final int wheel_pickerRightText = 10;
		public static final int wheel_splitLineColor = 4;
		public static final int wheel_textColorFirst = 1;
		public static final int wheel_textColorSecond = 2;
		public static final int wheel_textColorThird = 3;
		public static final int wheel_textCurrentSize = 5;
		public static final int wheel_textGravity = 7;
		public static final int wheel_textSize = 6;
	}
}
