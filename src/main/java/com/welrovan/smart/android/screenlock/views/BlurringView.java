package com.welrovan.smart.android.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of a bitmap while blurring is enabled. The copy is made by scaling the
 * bitmap down and drawing it back up with filtering.
 */
public class BlurringView extends View {
	private static final int DOWNSCALE = 16;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mBounds = new Rect();
	private Bitmap mBlurred;
	private boolean mBlurEnabled = true;

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlurredView(Bitmap bitmap) {
		mBlurred = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap,
				Math.max(1, bitmap.getWidth() / DOWNSCALE), Math.max(1, bitmap.getHeight() / DOWNSCALE), true);
		invalidate();
	}

	public void setBlurEnabled(boolean enabled) {
		mBlurEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mBlurEnabled || mBlurred == null) return;
		mBounds.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(mBlurred, null, mBounds, mPaint);
	}
}
