package com.welrovan.smart.android.screenlock.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves a page's first child against the swipe, so the content moves at half the page's speed.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
	private static final float SPEED = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (!(page instanceof ViewGroup) || ((ViewGroup) page).getChildCount() == 0) return;
		View content = ((ViewGroup) page).getChildAt(0);
		content.setTranslationX(position > -1 && position < 1 ? -position * page.getWidth() * SPEED : 0);
	}
}
