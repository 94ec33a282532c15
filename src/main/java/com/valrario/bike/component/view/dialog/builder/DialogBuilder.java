/*
 * Collects dialog settings through chained setters. create() then builds a new Dialog from the
 * layout resource and fills in the title, the message and the row of options. Values that were
 * never set fall back to the styled attribute array. It finally sets the window gravity, dim and
 * animation. One option view is made per option string, with dividers between them, and each click
 * dismisses the dialog before calling the listener registered under that option's id. findViewById
 * reads from the most recently built dialog, so create() must have run first.
 */
package com.valrario.bike.component.view.dialog.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.R2;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;

import java.util.HashMap;

/**
 * Popup AlertDialog<br>
 * 
 */
public class DialogBuilder extends DialogKinds<DialogBuilder> {
	private String title;
	private String tips;
	/**
	 * Zero means "use the style's default"; a nonzero value replaces the default after it has been
	 * applied.
	 */
	private int titleColor, tipsColor;
	/**
	 * Applied through TextView.setTextSize(float), which reads sp, while the style defaults are
	 * set in pixels.
	 */
	private float titleSize, tipsSize;
	/**
	 * Parallel arrays indexed by option position. Only optionColors reuses its last entry when it
	 * is shorter than options; the others are read at the option's own index.
	 */
	private String[] options;
	private int[] optionIds;
	private int[] optionSizes;
	private int[] optionColors;
	private boolean[] optionBolds;
	private boolean cancelOnTouchOutside = true;
	private boolean cancelable = false;
	/**
	 * The dialog from the latest create(); null before the first call.
	 */
	private Dialog dialog;
	/**
	 * When true the message is left-aligned, and tapping its area passes the text view to
	 * AppUtils.showSoftInput2.
	 */
	private boolean tipsEnabled = true;
	/**
	 * HORIZONTAL shares one row equally with vertical dividers; any other value stacks the options
	 * with horizontal dividers.
	 */
	private int orientation = LinearLayout.HORIZONTAL;
	private int optionsBackgroundRes;
	private int[] optionBackgrounds;
	private boolean optionsFullWidth;
	/**
	 * Window height in pixels; 0 keeps WRAP_CONTENT.
	 */
	private int height;
	/**
	 * 0 leaves the option layout's margins untouched; otherwise the value is used for the left,
	 * right and bottom margins.
	 */
	private int optionsMargin;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Only whether this is nonzero matters: the margins themselves come from the
	 * dialog_option_padding dimension.
	 */
	private int tipsMargin;
	/**
	 * A negative value keeps whatever gravity the earlier message steps set.
	 */
	private int tipsGravity = -1;

	/**
	 * Setting self lets the inherited setLayout and setGravity return this builder. create()
	 * inflates by layoutRes again, so contentView is not what the dialog shows.
	 */
	public DialogBuilder(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(layoutRes, null);
		self = this;
	}

	/**
	 * Keyed by option id; registering the same id again replaces the earlier listener.
	 */
	private HashMap<Integer, OnButtonClickListener> optionListeners = new HashMap<Integer, OnButtonClickListener>();

	/**
	 * Callers implement either name; the builder calls onClick(), which defaults to
	 * onButtonClick().
	 */
	public interface OnButtonClickListener {
		public default void onClick() {
			onButtonClick();
		}

		public default void onButtonClick() {
		}
	}

	/**
	 * A listener only fires if its id also sits in optionIds at the clicked option's position.
	 */
	public void setOptionListener(int id, OnButtonClickListener listener) {
		optionListeners.put(id, listener);
	}

	/**
	 * This and the next three setters all store into the same listener map.
	 */
	public void setButtonListener(int id, OnButtonClickListener listener) {
		setOptionListener(id, listener);
	}

	public void setOnButtonClickListener(int id, OnButtonClickListener listener) {
		setOptionListener(id, listener);
	}

	public void setButton(int id, OnButtonClickListener listener) {
		setOptionListener(id, listener);
	}

	public void setPositiveButton(int id, OnButtonClickListener listener) {
		setOptionListener(id, listener);
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setTips(String tips) {
		this.tips = tips;
		return this;
	}

	/**
	 * The message is the tips text.
	 */
	public DialogBuilder setMessage(String message) {
		return setTips(message);
	}

	public DialogBuilder setContent(String content) {
		return setTips(content);
	}

	/**
	 * Gravity of the message text, always centred vertically; 0 aligns it to the left.
	 */
	public DialogBuilder setTextGravity(int gravity) {
		this.tipsGravity = gravity;
		return this;
	}

	public DialogBuilder setMessageGravity(int gravity) {
		return setTextGravity(gravity);
	}

	/**
	 * 1 lists the options vertically; any other style keeps them in one row.
	 */
	public DialogBuilder setStyle(int style) {
		return setOrientation(style == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	}

	public DialogBuilder setTipsEnabled(boolean enabled) {
		tipsEnabled = enabled;
		return this;
	}

	public DialogBuilder setTipsMargin(int leftRightMargin) {
		tipsMargin = leftRightMargin;
		return this;
	}

	public DialogBuilder setOptions(String... options) {
		this.options = options;
		return this;
	}

	public DialogBuilder setOptionIds(int... ids) {
		this.optionIds = ids;
		return this;
	}

	public DialogBuilder setButtonIds(int... ids) {
		return setOptionIds(ids);
	}

	public DialogBuilder setButtonResIds(int... ids) {
		return setOptionIds(ids);
	}

	public DialogBuilder setButtonTextIds(int... ids) {
		return setOptionIds(ids);
	}

	public DialogBuilder setButtons(int... ids) {
		return setOptionIds(ids);
	}

	public DialogBuilder setItemIds(int... ids) {
		return setOptionIds(ids);
	}

	public DialogBuilder setButtonTexts(String... texts) {
		return setOptions(texts);
	}

	public DialogBuilder setItems(String... items) {
		return setOptions(items);
	}

	public DialogBuilder setButtonColors(int... colors) {
		return setOptionColors(colors);
	}

	/**
	 * Marks the highlighted options (drawn bold); indexed like options.
	 */
	public DialogBuilder setButtonEnabled(boolean... enabled) {
		return setOptionBolds(enabled);
	}

	public DialogBuilder setOptionColors(int... colors) {
		this.optionColors = colors;
		return this;
	}

	public DialogBuilder setOptionBolds(boolean... bolds) {
		this.optionBolds = bolds;
		return this;
	}

	public DialogBuilder setCancelOnTouchOutside(boolean cancel) {
		this.cancelOnTouchOutside = cancel;
		return this;
	}

	/**
	 * Compared only against LinearLayout.HORIZONTAL later, so any other value lays the options out
	 * vertically.
	 */
	public DialogBuilder setOrientation(int orientation) {
		this.orientation = orientation;
		return this;
	}

	public DialogBuilder setCancelable(boolean cancel) {
		this.cancelable = cancel;
		return this;
	}

	/**
	 * Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone. Only exactly
	 * TOP or BOTTOM gravity picks a slide animation; CENTER keeps the theme's animation.
	 */
	private void applyWindowAttributes() {
		Window win = dialog.getWindow();
		LayoutParams params = win.getAttributes();
		params.gravity = gravity;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSPARENT;
		params.height = height != 0 ? height : LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		if (gravity == Gravity.TOP) {
			params.windowAnimations = R.style.anim_menu_topbar;
		} else if (gravity == Gravity.BOTTOM) {
			params.windowAnimations = R.style.anim_menu_bottombar;
		}
		win.setAttributes(params);
	}

	/**
	 * Builds a new Dialog on each call.
	 */
	public AlertDialogView create() {
		// Each call overwrites the dialog field; an AlertDialogView returned earlier keeps its own
		// dialog. The content view has to be set before the setup steps below look up views in it.
		dialog = new Dialog(context, dialogTheme);
		dialog.setContentView(layoutRes);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		if(dismissListener != null)
		dialog.setOnDismissListener(dismissListener);

		// The setup methods below read indexes 0 to 6 of this array: title colour and size,
		// message colour and size, option height, option size and option colour.
		TypedArray array = context.obtainStyledAttributes(dialogViewStyle, R2.Styleable.DialogAttr);

		// An empty title leaves the title section at the layout's own visibility.
		if (!TextUtils.isEmpty(title)) {
			setupTitle(array);
		}

		if (!TextUtils.isEmpty(tips)) {
			setupTips(array);
		}

		// Null or empty options add no option views, so the dialog has no buttons.
		if (options != null && options.length != 0) {
			addOptions(array);
		}

		// Recycled only after every setup step has finished reading it.
		if (array != null)
			array.recycle();
		
		applyWindowAttributes();

		return new AlertDialogView(dialog, context);
	}

	public AlertDialogView build() {
		return create();
	}

	/**
	 * For three options the children are option 0, divider, option 1, divider, option 2, which
	 * gives five views. One option yields a single view with no divider.
	 */
	private void addOptions(TypedArray array) {
		LinearLayout optionsLayout = (LinearLayout) dialog.findViewById(R.id.options_layout);
		if (optionsBackgroundRes != 0) {
			optionsLayout.setBackgroundResource(optionsBackgroundRes);
		}
		optionsLayout.setOrientation(orientation);
		int size = options.length;
		if (options.length == 1) {
			optionsLayout.addView(createOptionView(0, array));
		} else {
			for (int i = 0; i < size; i++) {
				if (i == size - 1) {
					optionsLayout.addView(createOptionView(i, array));
				} else {
					optionsLayout.addView(createOptionView(i, array));
					optionsLayout.addView(createDivider());
				}
			}
		}
		LinearLayout.LayoutParams params;
		// Full width uses the screen width from AppConfig with wrapped height; otherwise the
		// layout fills its parent in both directions.
		if (optionsFullWidth) {
			params = new LinearLayout.LayoutParams(AppConfig.getScreenWidth(), LayoutParams.WRAP_CONTENT);
		} else {
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		if (optionsMargin != 0) {
			params.leftMargin = optionsMargin;
			params.rightMargin = optionsMargin;
			params.bottomMargin = optionsMargin;
		}
		optionsLayout.setLayoutParams(params);
	}

	/**
	 * The height comes from attribute 4 and is shared with the message's minimum height. In a row
	 * the width is 0 with weight 1, so each of n options gets 1/n of the width.
	 */
	private TextView createOptionView(final int index, TypedArray a) {
		// attribute indexes in DialogAttr: option text color, option text size, options height
		int defaultColor = a.getColor(6, 0);
		float defaultSize = a.getDimension(5, 0);
		float minHeight = a.getDimension(4, 0);
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params;
		if (orientation == LinearLayout.HORIZONTAL) {
			params = new LinearLayout.LayoutParams(0, (int) minHeight, 1);
		} else {
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) minHeight);
		}
		if (options != null && options.length > 0) {
			tv.setText(options[index]);
		}
		if (optionIds != null && optionIds.length > 0) {
			tv.setId(optionIds[index]);
		}
		// Entries are colour resource ids resolved through the resources. With colors {a, b} and
		// three options, the third option reuses b.
		if (optionColors != null && optionColors.length > 0) {
			if (index>=optionColors.length) {
				tv.setTextColor(context.getResources().getColor(optionColors[optionColors.length - 1]));
			} else {
				tv.setTextColor(context.getResources().getColor(optionColors[index]));
			}
		} else {
			tv.setTextColor(defaultColor);
		}
		if (optionSizes != null && optionSizes.length > 0) {
			// Entries are dimension resource ids, applied in pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(optionSizes[index]));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
		}
		if (optionBackgrounds != null && optionBackgrounds.length > 0) {
			tv.setBackgroundResource(optionBackgrounds[index]);
		}
		if (optionBolds != null && optionBolds.length > 0) {
			Paint paint = tv.getPaint();
			paint.setFakeBoldText(optionBolds[index]);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(params);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. Without optionIds no listener
				// is looked up.
				dialog.dismiss();
				if (optionIds != null && optionListeners.get(optionIds[index]) != null)
					optionListeners.get(optionIds[index]).onClick();
			}
		});
		return tv;
	}

	/**
	 * A 1-pixel line across the layout's cross axis, in a fixed dark grey.
	 */
	private View createDivider() {
		View v = new View(context);
		LinearLayout.LayoutParams params;
		if (orientation == LinearLayout.HORIZONTAL)
			params = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		else
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		v.setBackgroundColor(Color.rgb(38, 39, 41));
		v.setLayoutParams(params);
		return v;
	}

	/**
	 * Makes the title section visible, applies the style's colour and size, then applies any
	 * nonzero overrides.
	 */
	private void setupTitle(TypedArray a) {
		dialog.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		TextView tv = (TextView) dialog.findViewById(R.id.title_textview);
		tv.setText(title);

		int defaultColor = a.getColor(0, 0);
		float defaultSize = a.getDimension(1, 0);

		tv.setTextColor(defaultColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);

		if (titleColor != 0)
			tv.setTextColor(titleColor);
		if (titleSize != 0)
			tv.setTextSize(titleSize);

	}

	/**
	 * Without a title the message area gets the dialog_tips_bg drawable; with one it gets plain
	 * white. The three gravity steps run in order, so tipsGravity wins when it is set.
	 */
	private void setupTips(TypedArray a) {

		View v = dialog.findViewById(R.id.tips_layout);
		float minHeight = a.getDimension(4, 0);
		if (TextUtils.isEmpty(title)) {
			v.setBackgroundResource(R.drawable.dialog_tips_bg);
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		v.setVisibility(View.VISIBLE);

		final TextView tv = (TextView) dialog.findViewById(R.id.tips_textview);
		tv.setEnabled(tipsEnabled);
		if (tipsMargin != 0) {
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
			params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_option_padding);
			params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_option_padding);
			tv.setLayoutParams(params);
		}

		if (tipsEnabled) {
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
			params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_option_padding);
			tv.setLayoutParams(params);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.showSoftInput2(context, tv);
				}
			});
		}

		if (tipsGravity >= 0) {
			tv.setGravity(tipsGravity | Gravity.CENTER_VERTICAL);
		}
		tv.setText(tips);

		// The defaults from attributes 2 and 3 are applied after the gravity and margin steps but
		// before the nonzero overrides.
		int defaultColor = a.getColor(2, 0);
		float defaultSize = a.getDimension(3, 0);

		tv.setTextColor(defaultColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
		tv.setMinHeight((int) minHeight);
		if (tipsColor != 0)
			tv.setTextColor(tipsColor);
		if (tipsSize != 0)
			tv.setTextSize(tipsSize);
	}

	/**
	 * Looks up views in the dialog from the latest create(); the dialog is null before that.
	 */
	public View findViewById(int id) {
		return dialog.findViewById(id);
	}

	public View findView(int id) {
		return findViewById(id);
	}
}
