/*
 * An EditText that shows a clear icon in its right compound-drawable slot and empties itself when
 * a touch is released over that icon. The text-watcher callbacks and the focus listener share the
 * icon flag and the text flag. The icon follows text input and stays only while text exists and
 * the field is focused. A caller's watcher receives each afterTextChanged.
 */
package com.valrario.bike.component.view.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valrario.bike.R;

/**
 * 
 * @Comments:带清空按钮的EditText
 * 
 */
public class ClearableEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * 清空按钮显示状态
	 */
	private boolean mIsDrawableVisible = false;

	private TextWatcher mTextWatcher;

	private Drawable mClear;
	
	/**
	 * Set by afterTextChanged so that focus changes know whether there is text to clear.
	 */
	private boolean hasText = false;

	private final int drawFactor = 3;

	private final int multFactor = 20;

	public ClearableEditText(Context context) {
		super(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setTextWather(TextWatcher watcher) {
		mTextWatcher = watcher;
	}

	private void init() {
		setOnFocusChangeListener(this);
		setClearIconVisible(false);
		// Index 2 is the right drawable: one set in layout attributes is reused, otherwise the
		// bundled icon.
		mClear = getCompoundDrawables()[2];
		
		if (mClear == null) {
			mClear = getResources().getDrawable(R.drawable.delete);
		}

		// Shrinks the icon, e.g. a 96-pixel intrinsic width gives 96 / 3 - 20 = 12 pixels.
		mClear.setBounds(0, 0, mClear.getIntrinsicWidth() / drawFactor - multFactor, mClear.getIntrinsicHeight() / drawFactor - multFactor);
		addTextChangedListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count is only the number of characters just inserted, so a deletion hides the icon here;
		// afterTextChanged, which runs next, shows it again if text remains and the field is
		// focused.
		if (count != 0)
			setClearIconVisible(true);
		else
			setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mIsDrawableVisible) {
			Rect rect = mClear.getBounds();
			int x = (int) event.getX();
			int y = (int) event.getY();
			// The hit area is the icon width plus 15 pixels from the right edge, e.g. 300 - 12 -
			// 15 = 273.
			if (x >= (this.getWidth() - rect.width() - 15)) {
				setText("");
				// Turning the release into a cancel keeps the base class from handling it as a
				// normal tap.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}

		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visibility) {
		mIsDrawableVisible = visibility;
		Drawable clearDraw = mIsDrawableVisible ? mClear : null;
		// Only the right slot changes; the left, top and bottom drawables are kept.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], clearDraw, getCompoundDrawables()[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() != 0){
			hasText = true;
			setClearIconVisible(isFocused());
		}else{
			hasText = false;
		}
		
		if(null != mTextWatcher)
			mTextWatcher.afterTextChanged(s);
	}

	@Override
	protected void finalize() throws Throwable {
		mClear = null;
		super.finalize();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// With empty text the icon is left unchanged.
		if (hasText)
			setClearIconVisible(hasFocus);
	}
}
