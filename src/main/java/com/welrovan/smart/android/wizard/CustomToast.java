/*
 * Builds and shows a short toast whose text comes from a string resource, optionally placed at the
 * bottom center.
 */
package com.welrovan.smart.android.wizard;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {

	public static class Builder {
		private final Context mContext;
		private CharSequence mMessage;
		private boolean mBottom;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(int resId) {
			// getText keeps any styling in the resource, which a plain String would lose.
			mMessage = mContext.getText(resId);
			return this;
		}

		public Builder setBottom() {
			mBottom = true;
			return this;
		}

		public void show() {
			Toast toast = Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT);
			// The y offset of 96 is in pixels, measured up from the bottom edge.
			if (mBottom) toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 96);
			toast.show();
		}
	}
}
