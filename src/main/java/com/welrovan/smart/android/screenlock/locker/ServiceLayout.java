/*
 * Root view of the lock window, inflated from its layout. It routes key events so that, once a
 * listener is set, Back unlocks.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welrovan.smart.android.R;

/**
 * The root of the lock window. With a listener set, the Back key unlocks.
 */
public class ServiceLayout extends FrameLayout {
	private ScreenLock mListener;

	public ServiceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static ServiceLayout getView(Context context) {
		return (ServiceLayout) LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);
	}

	public void setListener(ScreenLock listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the press and release of Back are consumed so nothing below reacts. Only the
		// release calls onStop(true), so one press unlocks once.
		if (mListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) mListener.onStop(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
