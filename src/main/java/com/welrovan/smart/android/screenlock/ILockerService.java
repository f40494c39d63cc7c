/*
 * Callback pair that a ScreenLock uses to report unlock and obtain a Context.
 */
package com.welrovan.smart.android.screenlock;

import android.content.Context;

public interface ILockerService {
	void onUnlock();
	Context getContext();
}
