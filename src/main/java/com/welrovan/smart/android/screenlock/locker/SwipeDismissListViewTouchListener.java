/*
 * Tracks a touch from the row it starts on. A row counts as swipeable only if canDismiss allows
 * it. Sideways motion past the touch slop turns the touch into a swipe that moves and fades the
 * row. On lift, a long enough drag or a matching fling animates the row out and then reports its
 * position. Otherwise the row springs back. reset clears all per-touch state after each lift or
 * cancel.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

/**
 * Lets a row of the list be swiped sideways out of it. A row that canDismiss and is dragged past a
 * third of its width, or flung, slides out and is reported to onDismiss. While a row is dragged
 * the pager does not take the gesture.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	/**
	 * mSlop is the distance a touch must move before it counts as a swipe. mMinFlingVelocity and
	 * mMaxFlingVelocity bound a fling that dismisses.
	 */
	private final int mSlop, mMinFlingVelocity, mMaxFlingVelocity;
	private final long mAnimationTime;
	private ViewPager mViewPager;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private View mDownView;
	private int mDownPosition;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallbacks = callbacks;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Raw screen coordinates are used so the point can be matched against the list's
				// own position on screen.
				mDownView = findChild((int) event.getRawX(), (int) event.getRawY());
				if (mDownView == null) return false;
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mDownPosition = mListView.getPositionForView(mDownView);
				// Rows that may not be dismissed get no velocity tracker. The move and up branches
				// then break out at their tracker checks.
				if (mCallbacks.canDismiss(mDownPosition)) {
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				} else {
					mDownView = null;
				}
				// Returning false lets the list still receive the press for scrolling and clicks.
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker == null) break;
				mVelocityTracker.addMovement(event);
				float deltaX = event.getRawX() - mDownX;
				float deltaY = event.getRawY() - mDownY;
				// A swipe starts only for a clearly sideways drag. For example, with slop 16 and a
				// horizontal move of 30, a vertical move of 10 starts a swipe, but 20 does not,
				// since 20 is not under 15.
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					mSwiping = true;
					// Blocking interception stops the list and the pager from taking over the
					// gesture while the row is dragged.
					mListView.requestDisallowInterceptTouchEvent(true);
					if (mViewPager != null) mViewPager.requestDisallowInterceptTouchEvent(true);
					// The list is told to drop the press, so the swipe is no click.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(deltaX);
					// The row fades out fully at half the list width. For example, on a 1000 px
					// list, a 250 px drag gives alpha 0.5.
					mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth()));
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (mVelocityTracker == null) break;
				float deltaX = event.getRawX() - mDownX;
				mVelocityTracker.addMovement(event);
				// Units of 1000 give velocities in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				float velocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean dismiss = false, right = deltaX > 0;
				// Distance alone dismisses past a third of the width, for example a drag over 300
				// px on a 900 px list. A shorter swipe dismisses only if it is a fling. The fling
				// must be within the velocity bounds, more sideways than vertical, and in the same
				// direction as the drag.
				if (mSwiping && Math.abs(deltaX) > mListView.getWidth() / 3f) {
					dismiss = true;
				} else if (mSwiping && Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) <= mMaxFlingVelocity
						&& velocityY < Math.abs(velocityX) && (velocityX > 0) == right) {
					dismiss = true;
				}
				// These are copied into locals because reset clears the fields before the
				// animation's end action runs.
				final View downView = mDownView;
				final int position = mDownPosition;
				if (dismiss) {
					downView.animate().translationX(right ? mListView.getWidth() : -mListView.getWidth()).alpha(0)
							.setDuration(mAnimationTime).withEndAction(() -> {
								mCallbacks.onDismiss(mListView, new int[]{position});
								// The row view is recycled by the list, so it is put back in place.
								downView.setTranslationX(0);
								downView.setAlpha(1);
							});
				} else if (mSwiping) {
					downView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
				}
				// Tracking ends at once, while the slide-out or spring-back animation keeps
				// running on its own.
				reset();
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (mVelocityTracker == null) break;
				// A cancelled swipe puts the row back rather than dismissing it.
				if (mDownView != null && mSwiping) mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
				reset();
				break;
			}
		}
		return false;
	}

	private void reset() {
		// The tracker comes from a shared pool, so it is recycled and the field nulled to end the
		// current touch.
		if (mVelocityTracker != null) mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownView = null;
		mSwiping = false;
	}

	private View findChild(int rawX, int rawY) {
		int[] listPosition = new int[2];
		mListView.getLocationOnScreen(listPosition);
		// Hit rects are in the list's coordinates, so the screen point is shifted by the list's
		// screen position first.
		int x = rawX - listPosition[0], y = rawY - listPosition[1];
		Rect rect = new Rect();
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) return child;
		}
		return null;
	}
}
