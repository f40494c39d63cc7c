package com.welrovan.smart.android.diy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The built-in lock theme: colours and drawables looked up by name among the app's resources.
 */
public class LockPack {
	private final Context mContext;

	LockPack(Context context) {
		mContext = context;
	}

	private int getIdentifier(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public int getColor(String name, int def) {
		int id = getIdentifier(name, "color");
		return id == 0 ? def : mContext.getResources().getColor(id, null);
	}

	/**
	 * Null when the theme has no drawable of that name.
	 */
	public Drawable loadDrawable(String name) {
		int id = getIdentifier(name, "drawable");
		return id == 0 ? null : mContext.getResources().getDrawable(id, null);
	}

	public void setImageDrawable(ImageView imageView, String name, int defRes) {
		Drawable drawable = loadDrawable(name);
		if (drawable != null) imageView.setImageDrawable(drawable);
		else imageView.setImageResource(defRes);
	}
}
