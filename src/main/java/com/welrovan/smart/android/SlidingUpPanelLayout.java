/*
 * Holds the last child, the panel, shifted down by the slide offset times its own height. For
 * example, a 400 px panel at offset 0.5 sits 200 px lower. expandPane and collapsePane start a 250
 * ms animation from the current offset to 0 or 1. Each frame stores the new offset, moves the
 * panel and reports the slide to the listener. The expanded or collapsed callback fires only when
 * the animation really reaches its target.
 */
package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Its last child, the panel, slides up over the others. The slide offset is 1 while collapsed
 * (the panel below the bottom edge) and 0 while expanded.
 */
public class SlidingUpPanelLayout extends FrameLayout {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset, boolean angle);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private float mSlideOffset = 1f;
	private PanelSlideListener mPanelSlideListener;
	private ValueAnimator mAnimator;

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	/**
	 * Exact equality holds only once an expand animation has ended, because the animator's last
	 * frame delivers the end value itself. Mid-slide offsets such as 0.02 count as not expanded.
	 */
	public boolean isExpanded() {
		return mSlideOffset == 0f;
	}

	public void expandPane() {
		slideTo(0f);
	}

	public void collapsePane() {
		slideTo(1f);
	}

	private View getPanel() {
		return getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The translation depends on the panel's height, so it is set again after every layout.
		// Otherwise a resized panel would keep a stale offset in pixels.
		applyOffset();
	}

	private void applyOffset() {
		View panel = getPanel();
		if (panel != null) panel.setTranslationY(mSlideOffset * panel.getHeight());
	}

	private void slideTo(final float target) {
		// The old slide is cancelled before the new one starts, so two animators never write
		// mSlideOffset at once.
		if (mAnimator != null) mAnimator.cancel();
		// The new slide starts from the current offset, not from 0 or 1, so reversing mid-slide
		// carries on from where the panel is.
		mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(animation -> {
			mSlideOffset = (float) animation.getAnimatedValue();
			applyOffset();
			if (mPanelSlideListener != null) mPanelSlideListener.onPanelSlide(getPanel(), mSlideOffset, false);
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled slide stops short of its target and reports no end state.
				if (mSlideOffset != target || mPanelSlideListener == null) return;
				if (target == 0f) mPanelSlideListener.onPanelExpanded(getPanel());
				else mPanelSlideListener.onPanelCollapsed(getPanel());
			}
		});
		mAnimator.start();
	}
}
