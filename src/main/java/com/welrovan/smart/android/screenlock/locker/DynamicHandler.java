/*
 * Keeps two lock-screen labels, a clock and a date, in step with the system clock. onInit binds
 * the views and fills them. register refreshes them and listens for minute ticks and for time and
 * time-zone changes. unRegister stops the listening. One shared instance is used.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.Date;

/**
 * Shows the time and date on the lock screen and keeps them current while registered.
 */
public class DynamicHandler {
	public static final DynamicHandler _instance = new DynamicHandler();
	private TextView mClock, mDate;
	private BroadcastReceiver mReceiver;

	public void onInit(Context context, View root) {
		mClock = root.findViewById(R.id.text_lock_clock);
		mDate = root.findViewById(R.id.text_lock_date);
		update(context);
	}

	/**
	 * A second call only refreshes the text. While mReceiver is set, no further receiver is made,
	 * so the labels are never registered twice.
	 */
	public void register(Context context) {
		update(context);
		if (mReceiver != null) return;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update(context);
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// The time broadcasts come from the system, so the receiver is exported.
		ThemeUtils.registerExported(mReceiver, filter, context);
	}

	/**
	 * Safe to call when not registered.
	 */
	public void unRegister(Context context) {
		if (mReceiver == null) return;
		try {
			// A failed unregister is ignored. mReceiver is still cleared, so a later register
			// builds a fresh receiver.
			context.unregisterReceiver(mReceiver);
		} catch (Exception ignored) {
		}
		mReceiver = null;
	}

	private void update(Context context) {
		// Before onInit binds the views, refreshes do nothing.
		if (mClock == null || mDate == null) return;
		Date now = new Date();
		// The time follows the device's 12- or 24-hour setting. The date shows the full weekday
		// name, full month name and day number.
		mClock.setText(DateFormat.getTimeFormat(context).format(now));
		mDate.setText(DateFormat.format("EEEE, MMMM d", now));
	}
}
