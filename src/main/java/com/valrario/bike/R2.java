/*
 * Groups attribute id tables for a dialog, a switch button, a title bar and a wheel picker; each
 * int array lists attribute ids, and each constant after it is a zero-based position in that
 * array, so an array and its positions must change together.
 */
package com.valrario.bike;

public final class R2 {
	/**
	 * Constants are listed by name rather than by position, and each array has exactly one
	 * constant for every one of its positions.
	 */
	public static final class Styleable {
		/**
		 * Nine ids, so DialogAttr positions run from 0 to 8; for example optionBtnBg at 8 picks
		 * the last id.
		 */
		public static final int[] DialogAttr = { 2130771979, 2130771980,
				2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
				2130771986, 2130771987 };
		public static final int DialogAttr_optionBtnBg = 8;
		public static final int DialogAttr_optionBtnColor = 6;
		public static final int DialogAttr_optionBtnPadding = 7;
		public static final int DialogAttr_optionBtnSize = 5;
		public static final int DialogAttr_tipsColor = 2;
		public static final int DialogAttr_tipsHeight = 4;
		public static final int DialogAttr_tipsSize = 3;
		public static final int DialogAttr_titleColor = 0;
		public static final int DialogAttr_titleSize = 1;
		/**
		 * Twenty-one ids with positions 0 through 20; kswOnDrawable at 0 is the first entry and
		 * kswInsetBottom at 20 the last.
		 */
		public static final int[] SwitchButton = { 2130771988, 2130771989,
				2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
				2130771995, 2130771996, 2130771997, 2130771998, 2130771999,
				2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
				2130772005, 2130772006, 2130772007, 2130772008 };
		/**
		 * The three drawables sit at 0 to 2, and the kswThumb_margin group fills the consecutive
		 * slots 3 to 7.
		 */
		public static final int SwitchButton_kswAnimationVelocity = 14;
		public static final int SwitchButton_kswInsetBottom = 20;
		public static final int SwitchButton_kswInsetLeft = 17;
		public static final int SwitchButton_kswInsetRight = 18;
		public static final int SwitchButton_kswInsetTop = 19;
		public static final int SwitchButton_kswMeasureFactor = 16;
		public static final int SwitchButton_kswOffColor = 11;
		public static final int SwitchButton_kswOffDrawable = 1;
		public static final int SwitchButton_kswOnColor = 10;
		public static final int SwitchButton_kswOnDrawable = 0;
		public static final int SwitchButton_kswRadius = 15;
		public static final int SwitchButton_kswThumbColor = 12;
		public static final int SwitchButton_kswThumbDrawable = 2;
		public static final int SwitchButton_kswThumbPressedColor = 13;
		public static final int SwitchButton_kswThumb_height = 9;
		public static final int SwitchButton_kswThumb_margin = 3;
		public static final int SwitchButton_kswThumb_marginBottom = 5;
		public static final int SwitchButton_kswThumb_marginLeft = 6;
		public static final int SwitchButton_kswThumb_marginRight = 7;
		public static final int SwitchButton_kswThumb_marginTop = 4;
		public static final int SwitchButton_kswThumb_width = 8;
		/**
		 * Twelve ids, positions 0 to 11; title takes the first slot and centerImage at 11 the
		 * last.
		 */
		public static final int[] TopTitleView = { 2130772009, 2130772010,
				2130772011, 2130772012, 2130772013, 2130772014, 2130772015,
				2130772016, 2130772017, 2130772018, 2130772019, 2130772020 };
		public static final int TopTitleView_bothSideSize = 10;
		public static final int TopTitleView_centerDrawable = 9;
		public static final int TopTitleView_centerImage = 11;
		public static final int TopTitleView_centerText = 8;
		public static final int TopTitleView_leftDrawable = 3;
		public static final int TopTitleView_leftText = 5;
		public static final int TopTitleView_rightDrawable = 4;
		public static final int TopTitleView_rightText = 6;
		public static final int TopTitleView_rightTextColor = 7;
		public static final int TopTitleView_title = 0;
		public static final int TopTitleView_topTitleColor = 1;
		public static final int TopTitleView_topTitleSize = 2;
		/**
		 * Eleven ids, positions 0 to 10; the lowercase array name carries into each constant
		 * prefix, as in wheel_textSize at 6, the seventh id.
		 */
		public static final int[] wheel = { 2130771968, 2130771969, 2130771970,
				2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
				2130771976, 2130771977, 2130771978 };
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
