/*
 * Shows the lock screen as a full-screen overlay window, built by LockScreenViewController and
 * added through WindowManager. onStart decides whether to lock at all, adding the window once and
 * later only making it visible again; onStop removes it, sends any PendingIntent saved from a
 * notification tap, turns the torch off and can tell the ILockerService to unlock. hide and show
 * only toggle visibility and the screen-on state, and LockService.isStarted follows whether the
 * lock is showing. A non-null mWindowManager marks that the window has been added.
 */
package com.welrovan.smart.android.screenlock.locker;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.screenlock.ILockerService;
import com.welrovan.smart.android.screenlock.INotificationService;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermisssionUtils;

public class ScreenLockImpl implements ScreenLock {
	private WindowManager mWindowManager;
	private final Context mContext;
	private final ILockerService service;
	private final INotificationService notificationService;
	/**
	 * Set by a notification tap through setPendingIntent and consumed by onStop.
	 */
	private PendingIntent pendingIntent;
	private final LockScreenViewController lockScreenViewController;
	private View mMainView;

	private WindowManager.LayoutParams mLayoutParam;

	public ScreenLockImpl(ILockerService service,INotificationService notificationService) {
		this.notificationService = notificationService;
		this.mContext = service.getContext();
		this.service = service;
		this.lockScreenViewController = new LockScreenViewController();
		LockSetting.init(mContext);
		AppSettings.initInstance(mContext);
		ThemeHelper.init(mContext);
	}

	/**
	 * Stores the params for getWindowLayoutParams and applies them at once only while the window
	 * is added.
	 */
	public void updateLayoutParam(WindowManager.LayoutParams lp) {
		this.mLayoutParam = lp;
		if(mMainView != null && mWindowManager != null) {
			mWindowManager.updateViewLayout(mMainView, lp);
		}
	}

	@Override
	public void onStart() {
		// Each early exit calls service.onUnlock instead of showing anything: setting off, no
		// overlay permission, a failing permission check, or a matching device brand.
		if(!LockSetting.get().isLockScreenEnable()) {
			service.onUnlock();
			return;
		}

		try {
			if(!PermisssionUtils.canDraw(mContext)) {
				PermisssionUtils.showAlertNotificationDrawPermission(mContext);
				service.onUnlock();
				return;
			}
		} catch (Exception ignored) {
			service.onUnlock();
			return;
		}

		if(Build.BRAND.contains("Amazon")) {
			service.onUnlock();
			return;
		}

		// A non-null window manager means the window is still added, possibly hidden, so it is
		// only made visible again.
		if(mWindowManager != null) {
			show();
			return;
		}
		LockService.isStarted = true;
		try {
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels this app's notification with id 237 before the lock appears.
			notificationManager.cancel(237);
			mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			mMainView = lockScreenViewController.initView(mContext, this);
			// From API 31 the pager gets bottom padding equal to the navigation bar height,
			// matching the layout flags that let the window extend under it.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
				mMainView.findViewById(R.id.pager_lock).setPadding(0, 0, 0, Tool.getNavigationHeight(mContext,mWindowManager));
			// buildLayoutParams reads mWindowManager's display on API 19 to 27, so it must run
			// after the assignment above.
			mWindowManager.addView(mMainView, buildLayoutParams());

		} catch (Exception ex) {
			// Nothing was added, so the next onStart builds the view again.
			mWindowManager = null;
			LockService.isStarted = false;
			service.onUnlock();
		}
	}

	protected WindowManager.LayoutParams buildLayoutParams() {
		// From API 26 apps can only add TYPE_APPLICATION_OVERLAY windows; earlier versions use
		// system window types, with TYPE_SYSTEM_ALERT instead of TYPE_SYSTEM_ERROR when no secure
		// lock is set.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		final WindowManager.LayoutParams WMParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,type,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.OPAQUE);
		WMParams.dimAmount = 1f;
		WMParams.x = 0;
		WMParams.y = 0;
		if(!LockSetting.get().isSecLockEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) WMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			Point realSize = new Point();
			mWindowManager.getDefaultDisplay().getRealSize(realSize);
			WMParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			WMParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		// From API 31 the flags are assigned, not OR-ed, so only the listed ones apply: the window
		// lays out over the whole screen, takes no focus and lets outside touches pass through.
		if (Build.VERSION.SDK_INT >Build.VERSION_CODES.R) {
			WMParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			WMParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		else {
			WMParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			// On API 30 exactly, systemUiVisibility keeps its default.
			if(Build.VERSION.SDK_INT != Build.VERSION_CODES.R)
				WMParams.systemUiVisibility = getFullScreenSystemUiVisibility();
		}
		WMParams.gravity = Gravity.TOP | Gravity.LEFT;
		WMParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		WMParams.screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

		// Devices whose brand matches this string keep the default window animation instead of the
		// toast one.
		if(!Build.BRAND.contains("Sony")) WMParams.windowAnimations = android.R.style.Animation_Toast;
		this.mLayoutParam = WMParams;
		return WMParams;
	}


	@Override
	public void onStop(boolean unlock) {
		try {
			if (mWindowManager != null) {
				if (mMainView != null) {
					lockScreenViewController.unregister();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
						if(pendingIntent != null){
							try {
								// From API 31 an immutable intent is sent with a completion
								// callback on the current thread's looper; the callback starts the
								// reported intent as an activity and falls back to the target
								// app's launch intent when it cannot be resolved or started.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && pendingIntent.isImmutable()) {
									pendingIntent.send(mContext,2,null, (pendingIntent1, intent, resultCode, resultData, resultExtras) -> {
										Log.e("onSendFinished", String.valueOf(pendingIntent1) + ":" + String.valueOf(intent) + " " + resultData +" "+pendingIntent1.isImmutable());
										if (intent == null || !pendingIntent1.isImmutable()) return;
										ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
										if (componentName != null) {
											Log.e("onSendFinished", "Intent can be handled");
											try {
												// setFlags then addFlags keeps the intent's own
												// flags and adds FLAG_ACTIVITY_NEW_TASK, which
												// startActivity from a non-activity context
												// requires.
												int flags = intent.getFlags();
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.addFlags(flags);
												mContext.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
												try {
													PendingIntent p = getMainIntent(componentName.getPackageName());
													if (p != null) p.send();
												} catch (Exception ignored) {}
											}
										} else {
											Log.e("onSendFinished", "Intent can not be handled");
											try {
												PendingIntent p = getMainIntent(intent.getPackage());
												if (p != null) p.send();
											} catch (Exception ignored) {}
										}
									}, new Handler(Looper.myLooper()));

								} else {
									pendingIntent.send();
								}
							} catch (Exception ignored) {
								}
							// Sent once: a later unlock does not open it again.
							pendingIntent = null;
						}
					}
					mWindowManager.removeView(mMainView);
					mMainView = null;
				}
				CameraHandler.getCameraHandler().setTorchState(false);
				mWindowManager = null;
			}
			LockService.isStarted = false;
		} catch (Exception ignored) { }

		if(service != null)
			if (unlock) service.onUnlock();

	}



	/**
	 * Wraps the app's launch intent in a PendingIntent; the request code comes from elapsed
	 * realtime so calls at different times get different codes, and FLAG_IMMUTABLE is added from
	 * API 31, where a mutability flag is mandatory. Any exception gives null.
	 */
	PendingIntent getMainIntent(String packageName){
		try {
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			int requestID = (int) SystemClock.elapsedRealtime();
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
					: PendingIntent.FLAG_UPDATE_CURRENT;
			return PendingIntent.getActivity(mContext, requestID,intent, flags);
		}catch (Exception e){
			return null;
		}
	}


	@Override
	public void onScreenOn() {
		if(lockScreenViewController == null) return;
		lockScreenViewController.onScreenOn();
	}

	@Override
	public void onScreenOff() {
		if(lockScreenViewController == null) return;
		lockScreenViewController.onScreenOff();
	}

	@Override
	public void hide() {
		// Keeps the window added and only hides it, so the next onStart takes the show path.
		LockService.isStarted = false;
		if(lockScreenViewController == null) return;
		lockScreenViewController.onScreenOff();
		if(mMainView != null) mMainView.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		if(lockScreenViewController == null) return;
		if(mMainView != null) mMainView.setVisibility(View.VISIBLE);
		LockService.isStarted = true;
		lockScreenViewController.onScreenOn();
	}

	/**
	 * KitKat and later also hide navigation and use sticky immersive mode; older versions only
	 * hide the status bar and lay out under it.
	 */
	protected int getFullScreenSystemUiVisibility() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| SYSTEM_UI_FLAG_FULLSCREEN
				| SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				: SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| SYSTEM_UI_FLAG_FULLSCREEN;
	}
	@Override
	public INotificationService getService() {
		return notificationService;
	}

	public WindowManager.LayoutParams getWindowLayoutParams() {
		return mLayoutParam;
	}

	@Override
	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}
}
