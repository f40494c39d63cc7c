package com.welrovan.smart.android.search.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.welrovan.smart.android.LauncherAppState;

/**
 * Switches the torch of the first camera that has a flash.
 */
public class CameraHandler {
	private static final CameraHandler _instance = new CameraHandler();

	public static CameraHandler getCameraHandler() {
		return _instance;
	}

	/**
	 * Does nothing when no camera has a flash.
	 */
	public void setTorchState(boolean on) {
		try {
			Context context = LauncherAppState.getInstance().getContext();
			CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			for (String id : manager.getCameraIdList()) {
				if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					manager.setTorchMode(id, on);
					return;
				}
			}
		} catch (Exception ignored) {
		}
	}
}
