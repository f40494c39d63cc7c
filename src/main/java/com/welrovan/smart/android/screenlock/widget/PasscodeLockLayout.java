/*
 * A digit keypad checked against the recovery passcode from AppSettings. reloadLock must run first
 * to create the keys. Each key press adds a digit, redraws the dots and signals the listener. Once
 * the entry is as long as the stored passcode, it is compared, cleared, and reported as right or
 * wrong. In MODE_WAIT, key presses are ignored.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The passcode keypad of the lock screen. Once as many digits as the stored passcode has are in,
 * they are compared with it.
 */
public class PasscodeLockLayout extends FrameLayout {

	public enum MODE {MODE_VERIFY, MODE_WAIT}

	public interface IPasscodeListener {
		void onPasscodeWrong(MODE mode);

		void onPasscodeSuccess(MODE mode);

		void onPasscodeCancel();

		void onPasscodeDot(MODE mode);
	}

	private final TextView mMessage, mDots;
	private final GridLayout mKeys;
	private final StringBuilder mEntry = new StringBuilder();
	private MODE mMode = MODE.MODE_VERIFY;
	private IPasscodeListener mListener;

	public PasscodeLockLayout(Context context) {
		super(context);
		inflate(context, R.layout.layout_passcode_lock, this);
		mMessage = findViewById(R.id.passcode_message);
		mDots = findViewById(R.id.passcode_dots);
		mKeys = findViewById(R.id.passcode_keys);
		findViewById(R.id.passcode_cancel).setOnClickListener(v -> {
			clearEntry();
			if (mListener != null) mListener.onPasscodeCancel();
		});
		findViewById(R.id.passcode_delete).setOnClickListener(v -> {
			// Delete on an empty entry changes nothing.
			if (mEntry.length() > 0) mEntry.setLength(mEntry.length() - 1);
			updateDots();
		});
	}

	/**
	 * Lays out the ten digit keys, 1 to 9 then 0, or shuffled when random.
	 */
	public void reloadLock(boolean random) {
		List<Integer> digits = new ArrayList<>();
		// i % 10 turns 1..10 into 1..9 followed by 0.
		for (int i = 1; i <= 10; i++) digits.add(i % 10);
		if (random) Collections.shuffle(digits);
		mKeys.removeAllViews();
		for (final int digit : digits) {
			Button key = new Button(getContext());
			key.setText(String.valueOf(digit));
			key.setOnClickListener(v -> onDigit(digit));
			mKeys.addView(key);
		}
	}

	public void setListener(IPasscodeListener listener) {
		mListener = listener;
	}

	public void init(MODE mode) {
		setNewMode(mode);
	}

	/**
	 * Only the digit keys are switched. Cancel and delete stay as they are.
	 */
	public void setEnable(boolean enable) {
		for (int i = 0; i < mKeys.getChildCount(); i++) mKeys.getChildAt(i).setEnabled(enable);
	}

	public void setNewMode(MODE mode) {
		mMode = mode;
		clearEntry();
		// Only verify mode resets the prompt. MODE_WAIT keeps whatever message is shown, such as
		// one set through setMessage.
		if (mode == MODE.MODE_VERIFY) mMessage.setText(R.string.passcode_enter);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	private void onDigit(int digit) {
		if (mMode == MODE.MODE_WAIT) return;
		// The passcode is read on every key press, so a changed setting takes effect from the next
		// digit.
		String passcode = AppSettings.get().getRecoveryPasscode();
		mEntry.append(digit);
		updateDots();
		if (mListener != null) mListener.onPasscodeDot(mMode);
		// Nothing is compared until the entry is as long as the passcode. For example, a
		// four-digit passcode is checked on the fourth press.
		if (mEntry.length() < passcode.length()) return;
		boolean right = mEntry.toString().equals(passcode);
		// The entry is cleared before the callbacks run, so a listener that switches mode or
		// retries starts from no digits.
		clearEntry();
		if (right) {
			if (mListener != null) mListener.onPasscodeSuccess(mMode);
		} else {
			mMessage.setText(R.string.passcode_wrong);
			if (mListener != null) mListener.onPasscodeWrong(mMode);
		}
	}

	private void clearEntry() {
		mEntry.setLength(0);
		updateDots();
	}

	private void updateDots() {
		StringBuilder dots = new StringBuilder();
		// One dot per digit entered, so the entry length shows without revealing the digits.
		for (int i = 0; i < mEntry.length(); i++) dots.append('●');
		mDots.setText(dots);
	}
}
