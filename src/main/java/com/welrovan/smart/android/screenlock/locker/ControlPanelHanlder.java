package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.search.utils.CameraHandler;

/**
 * Wires the control panel of the lock screen: the torch box and the colours of its toggles.
 */
public class ControlPanelHanlder {

	public void init(Context context, View controlPanel, ServiceLayout root, ScreenLock screenLock) {
		CompoundButton torch = controlPanel.findViewById(R.id.btn_control_torch);
		torch.setOnCheckedChangeListener((button, checked) -> CameraHandler.getCameraHandler().setTorchState(checked));
	}

	/**
	 * Recolours every StateCheckBox of the panel with the current theme colours.
	 */
	public void setTheme(View controlPanel, LockPack lp) {
		if (controlPanel instanceof StateCheckBox) {
			((StateCheckBox) controlPanel).updateTint();
		} else if (controlPanel instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) controlPanel;
			for (int i = 0; i < group.getChildCount(); i++) setTheme(group.getChildAt(i), lp);
		}
	}

	/**
	 * An immutable PendingIntent for the calculator app, or null when none is installed.
	 */
	public static PendingIntent getCalcApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) return null;
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
