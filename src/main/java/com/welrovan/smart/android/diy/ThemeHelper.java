package com.welrovan.smart.android.diy;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Gives the lock screen its theme: the built-in lock pack and the device wallpaper.
 */
public class ThemeHelper {
	private static ThemeHelper _instance;
	private final Context mContext;

	private ThemeHelper(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		if (_instance == null) _instance = new ThemeHelper(context.getApplicationContext());
	}

	public static ThemeHelper get() {
		return _instance;
	}

	public LockPack getLockPack(Context context) {
		return new LockPack(context);
	}

	/**
	 * The device wallpaper as a bitmap, or null when there is none or it cannot be read.
	 */
	public Bitmap getThemeWallpaper() {
		try {
			Drawable drawable = WallpaperManager.getInstance(mContext).getDrawable();
			if (drawable == null) return null;
			if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
			if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return null;
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(new Canvas(bitmap));
			return bitmap;
		} catch (Throwable e) {
			// A wallpaper service that cannot be read, or loaded at all, counts as no wallpaper.
			return null;
		}
	}
}
