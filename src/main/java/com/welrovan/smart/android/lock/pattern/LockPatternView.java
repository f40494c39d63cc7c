/*
 * Tracks a finger over a 3×3 dot grid. A press clears the old pattern and signals the start. Every
 * move sample, including batched history points, may add the dot it lands near. Lifting the finger
 * hands the listener a copy of the picked cells. mDrawn stops a dot from being added twice, and
 * mPattern keeps the order in which dots were picked for drawing the path.
 */
package com.welrovan.smart.android.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3×3 grid of dots that the user draws a pattern across. The drawn cells are reported when the
 * finger lifts.
 */
public class LockPatternView extends View {

	public static class Cell {
		public final int row;
		public final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> mPattern = new ArrayList<>();
	private final boolean[][] mDrawn = new boolean[3][3];
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener mListener;
	private boolean mInStealthMode = false;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotPaint.setColor(Color.WHITE);
		mPathPaint.setColor(0xFF4FC3F7);
		mPathPaint.setStrokeWidth(12f);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/**
	 * In stealth mode the drawn path and the picked dots are not shown.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn) Arrays.fill(row, false);
		invalidate();
	}

	private float centerX(int column) {
		// Centres sit at 1/6, 3/6 and 5/6 of the size. For example, a 600 px wide view has column
		// centres at 100, 300 and 500.
		return getWidth() * (column * 2 + 1) / 6f;
	}

	private float centerY(int row) {
		return getHeight() * (row * 2 + 1) / 6f;
	}

	/**
	 * Adds the cell under the point when the point is within a third of a cell of its centre.
	 */
	private void pickCell(float x, float y) {
		// With width 600 and x = 320, this gives (int) 1.6 = 1, which is column 1.
		int column = (int) (x * 3 / getWidth());
		int row = (int) (y * 3 / getHeight());
		if (row < 0 || row > 2 || column < 0 || column > 2 || mDrawn[row][column]) return;
		// The hit radius is a ninth of the smaller side, about 66.7 px on a 600×600 view. Points
		// between dots pick nothing, so a fast stroke that skips a dot's circle leaves it out.
		if (Math.hypot(x - centerX(column), y - centerY(row)) > Math.min(getWidth(), getHeight()) / 9f) return;
		mDrawn[row][column] = true;
		mPattern.add(new Cell(row, column));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				if (mListener != null) mListener.onPatternStart();
				pickCell(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				// Samples batched into one move event are checked one by one, so dots crossed
				// between two events are not missed.
				for (int i = 0; i < event.getHistorySize(); i++)
					pickCell(event.getHistoricalX(i), event.getHistoricalY(i));
				pickCell(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_UP:
				// The pattern is not cleared on lift, so it stays drawn until the next press or
				// clearPattern. The copy keeps the listener's list intact when that clear happens.
				if (!mPattern.isEmpty() && mListener != null) mListener.onPatternDetected(new ArrayList<>(mPattern));
				return true;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Unpicked dots use a radius of 1/30 of the smaller side. Picked dots are drawn twice as
		// large in the path colour.
		float radius = Math.min(getWidth(), getHeight()) / 30f;
		if (!mInStealthMode) {
			for (int i = 1; i < mPattern.size(); i++) {
				Cell a = mPattern.get(i - 1), b = mPattern.get(i);
				canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPathPaint);
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean picked = mDrawn[row][column] && !mInStealthMode;
				canvas.drawCircle(centerX(column), centerY(row), picked ? radius * 2 : radius, picked ? mPathPaint : mDotPaint);
			}
		}
	}
}
