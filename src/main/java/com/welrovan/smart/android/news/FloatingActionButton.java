package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The round action button of the news screens.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
