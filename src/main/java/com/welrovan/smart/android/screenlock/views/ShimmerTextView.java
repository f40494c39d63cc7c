/*
 * Sweeps a bright band across the text. A repeating 2 s animation moves an offset from −1 to 2
 * times the view width. onDraw builds a gradient from the text colour to white and back, a third
 * of the width wide, and shifts it by that offset. For example, on a 300 px view, a 100 px band
 * travels from −300 to 600.
 */
package com.welrovan.smart.android.screenlock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a light band that runs across it while started.
 */
public class ShimmerTextView extends TextView {
	private final Matrix mMatrix = new Matrix();
	private ValueAnimator mAnimator;
	private LinearGradient mGradient;
	private float mTranslate;

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (mAnimator != null) return;
		mAnimator = ValueAnimator.ofFloat(-1f, 2f);
		mAnimator.setDuration(2000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(animation -> {
			mTranslate = (float) animation.getAnimatedValue() * getWidth();
			invalidate();
		});
		// The gradient is rebuilt on the next draw after each start, so it picks up the current
		// width and text colour.
		mGradient = null;
		mAnimator.start();
	}

	public void stop() {
		if (mAnimator == null) return;
		mAnimator.cancel();
		mAnimator = null;
		// Removing the shader makes the text draw plain again after stopping.
		getPaint().setShader(null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAnimator != null && getWidth() > 0) {
			if (mGradient == null) {
				int color = getCurrentTextColor();
				// CLAMP spreads the text colour beyond both ends of the band, so only the band
				// itself is lightened.
				mGradient = new LinearGradient(0, 0, getWidth() / 3f, 0, new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP);
				getPaint().setShader(mGradient);
			}
			mMatrix.setTranslate(mTranslate, 0);
			mGradient.setLocalMatrix(mMatrix);
		}
		super.onDraw(canvas);
	}
}
