/*
 * Hosts the lock screen's pattern grid and a message line, and turns each finished pattern into a
 * success or failure report for a listener. When a drawing starts, the grid stops a hosting
 * ViewPager from taking the touch. When a pattern is detected, it goes to checkPattern, which
 * clears the grid and, in Unlock, compares the encoded cells with the stored pattern. The current
 * Stage, set through updateStage or initView, is shared state: in Wait every drawn pattern is
 * cleared and dropped without any callback.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.List;

/**
 * The pattern grid of the lock screen. A pattern is written as its cells' indices, row * 3 +
 * column, in the order drawn ("0125…"), and compared with the stored one.
 */
public class PatternLockLayout extends FrameLayout {

	public enum Stage {Unlock, Wait}

	public interface IOnPatternListener {
		void onPatternWrong(Stage stage);

		void onPatternSuccess(Stage stage, List<LockPatternView.Cell> pattern);
	}

	private final TextView mMessage;
	private final LockPatternView mPatternView;
	/**
	 * Null until setViewPager is called; while null, starting a pattern leaves any pager alone.
	 */
	private ViewPager mViewPager;
	private Stage mStage = Stage.Unlock;
	private IOnPatternListener mListener;

	public PatternLockLayout(Context context) {
		super(context);
		inflate(context, R.layout.layout_pattern_lock, this);
		mMessage = findViewById(R.id.pattern_message);
		mPatternView = findViewById(R.id.pattern_view);
		mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				// The pager does not page while a pattern is drawn.
				if (mViewPager != null) mViewPager.requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				checkPattern(pattern);
			}
		});
	}

	public void setIOnPatternListener(IOnPatternListener listener) {
		mListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	public void initView(Stage stage) {
		updateStage(stage);
	}

	public void loadTheme() {
		mPatternView.setInStealthMode(LockSetting.get().isPatternHidden());
	}

	public void setEnable(boolean enable) {
		mPatternView.setEnabled(enable);
	}

	public void updateStage(Stage stage) {
		mStage = stage;
		mPatternView.clearPattern();
		// In Wait the message keeps its current text, which setMessage can then replace.
		if (stage == Stage.Unlock) mMessage.setText(R.string.pattern_draw);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	private void checkPattern(List<LockPatternView.Cell> pattern) {
		// The grid is cleared before the stage check, so a pattern drawn during Wait does not stay
		// on screen.
		mPatternView.clearPattern();
		if (mStage == Stage.Wait) return;
		StringBuilder drawn = new StringBuilder();
		// For example, cells (0,0), (0,1) and (1,1) append 0, 1 and 4, giving "014", which must
		// equal the stored string exactly.
		for (LockPatternView.Cell cell : pattern) drawn.append(cell.row * 3 + cell.column);
		if (drawn.toString().equals(AppSettings.get().getRecoveryPattern())) {
			if (mListener != null) mListener.onPatternSuccess(mStage, pattern);
		} else {
			mMessage.setText(R.string.pattern_wrong);
			if (mListener != null) mListener.onPatternWrong(mStage);
		}
	}
}
