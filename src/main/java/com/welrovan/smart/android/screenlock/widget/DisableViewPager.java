/*
 * A ViewPager that can be frozen: while paging is off, it neither takes over touches from its
 * pages nor scrolls.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipes can be turned off.
 */
public class DisableViewPager extends ViewPager {
	private boolean mPagingEnabled = true;

	public DisableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With paging off, the short-circuit skips super entirely, so the pager sees no part of
		// the gesture and its pages keep the touches.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
