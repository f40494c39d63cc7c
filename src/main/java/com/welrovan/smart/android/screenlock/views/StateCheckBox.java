/*
 * A checkbox whose button tint and text colour follow its checked state, using two colours shared
 * by every instance.
 */
package com.welrovan.smart.android.screenlock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A toggle of the control panel, tinted colorSelect while checked and colorDeselect while not.
 */
public class StateCheckBox extends CheckBox {
	/**
	 * These colours are shared by every box. A change shows only after each box's updateTint or
	 * setChecked runs.
	 */
	public static int colorSelect = Color.WHITE, colorDeselect = Color.GRAY;

	public StateCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		updateTint();
	}

	public void updateTint() {
		int color = isChecked() ? colorSelect : colorDeselect;
		setButtonTintList(ColorStateList.valueOf(color));
		setTextColor(color);
	}
}
