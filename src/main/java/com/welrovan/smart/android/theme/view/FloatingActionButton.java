package com.welrovan.smart.android.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The round action button of the theme screens.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
