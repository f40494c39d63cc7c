package com.welrovan.smart.android.diy;

import android.content.Context;
import android.view.WindowManager;

public class Tool {

	/**
	 * The framework's navigation bar height in pixels, 0 when it has none.
	 */
	public static int getNavigationHeight(Context context, WindowManager windowManager) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
