/*
 * Drives LockService's lock window in passcode mode 1 and pattern mode 2 through its views. start
 * saves the mode and the recovery secret, starts the service and keeps the window root. openInput
 * then moves the pager to input page 0, and key and type, or draw, enter a code the way a finger
 * would. Each test asserts on the window list: an empty list means the right secret unlocked, and
 * one window means the lock stayed. Five failed tries disable the input for 30 s, and the message
 * counts the seconds down.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.TestSupport.idle;
import static com.welrovan.smart.android.TestSupport.idleFor;
import static com.welrovan.smart.android.TestSupport.lockWindow;
import static com.welrovan.smart.android.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.TestSupport;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/** Passcode (lock mode 1) and pattern (lock mode 2) unlock, with the 30 s lockout. */
@RunWith(RobolectricTestRunner.class)
// The lockout counts with System.currentTimeMillis: instrumented, it follows Robolectric's clock.
@Config(instrumentedPackages = "com.welrovan.smart.android.screenlock.locker")
public class SecureLockTest {
	private Application mApp;
	private View mRoot;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		mApp = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
	}

	/**
	 * The mode and the secret are written before the service starts, because the window it builds
	 * reads them. commit is synchronous, so the secret is stored before the service is created.
	 */
	private void start(int mode, String key, String secret) {
		LockSetting.init(mApp);
		LockSetting.get().setLockMode(mode);
		mApp.getSharedPreferences("_pref_app", Context.MODE_PRIVATE).edit().putString(key, secret).commit();
		Robolectric.buildService(LockService.class).create().startCommand(0, 1);
		idle();
		mRoot = lockWindow();
	}

	private ViewPager pager() {
		return mRoot.findViewById(R.id.pager_lock);
	}

	private void openInput() {
		// The handler sends the pager toward the input page, and a second of idling lets its
		// scroll run.
		mRoot.findViewById(R.id.passcode_handler_open).performClick();
		idleFor(1000);
		// The pager scrolls as it is drawn; one frame moves it to the page.
		mRoot.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(0, pager().getCurrentItem());
	}

	// ---- passcode

	private void startPasscode() {
		start(1, "_pref_recovery_passcode", "2580");
	}

	private Button key(String digit) {
		// Keys are found by their label, not their position, because the random keyboard reorders
		// them. A digit with no key fails the test with that digit as the message.
		ViewGroup keys = mRoot.findViewById(R.id.passcode_keys);
		for (int i = 0; i < keys.getChildCount(); i++) {
			Button key = (Button) keys.getChildAt(i);
			if (key.getText().toString().equals(digit)) return key;
		}
		throw new AssertionError(digit);
	}

	private void type(String digits) {
		for (char digit : digits.toCharArray()) key(String.valueOf(digit)).performClick();
		// Idles once after all the clicks, so a full code has been checked before the caller
		// asserts.
		idle();
	}

	private String message(int id) {
		return ((TextView) mRoot.findViewById(id)).getText().toString();
	}

	@Test
	public void theStoredPasscodeUnlocks() {
		startPasscode();
		openInput();
		type("2580");
		assertTrue(windows().isEmpty());
	}

	@Test
	public void fiveWrongPasscodesLockTheKeysFor30Seconds() {
		startPasscode();
		openInput();
		Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
		// Four digits, the length of the stored code, make one try. A wrong try vibrates for 100
		// ms and clears the dots.
		type("1111");
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertEquals("", message(R.id.passcode_dots));
		// Sixteen more ones are four more tries, five in all, which disables the keys. One second
		// later the message shows 29 of the 30 seconds left, and the right code typed now still
		// leaves the window up.
		type("1111111111111111");
		assertFalse(key("2").isEnabled());
		idleFor(1000);
		assertEquals(mApp.getString(R.string.more_wait, 29), message(R.id.passcode_message));
		type("2580");
		assertEquals(1, windows().size());

		// After 31 s in all the lockout is over: the keys work again and the same code unlocks.
		idleFor(30000);
		assertTrue(key("2").isEnabled());
		type("2580");
		assertTrue(windows().isEmpty());
	}

	@Test
	public void cancelDeleteAndTheRandomKeyboard() throws Exception {
		startPasscode();
		openInput();
		type("25");
		// Delete removes one of the two dots. Cancel then sends the pager back to page 1 and
		// clears the remaining dot.
		mRoot.findViewById(R.id.passcode_delete).performClick();
		assertEquals("●", message(R.id.passcode_dots));
		mRoot.findViewById(R.id.passcode_cancel).performClick();
		idleFor(1000);
		assertEquals(1, pager().getCurrentItem());
		assertEquals("", message(R.id.passcode_dots));

		// The digits are laid out 1 to 9 then 0, or shuffled with the random keyboard.
		ViewGroup keys = mRoot.findViewById(R.id.passcode_keys);
		// The default layout has 0 as the tenth key.
		assertEquals("0", ((Button) keys.getChildAt(9)).getText().toString());
		TestSupport.reset();
		LockSetting.init(mApp);
		LockSetting.get().setRandomKeyboardEnabled(true);
		StringBuilder orders = new StringBuilder();
		// Builds three fresh lock windows with the random keyboard. Each must still hold ten
		// distinct digits, and the three orders together must differ from three default layouts.
		for (int i = 0; i < 3; i++) {
			startPasscode();
			keys = mRoot.findViewById(R.id.passcode_keys);
			StringBuilder order = new StringBuilder();
			for (int k = 0; k < keys.getChildCount(); k++) order.append(((Button) keys.getChildAt(k)).getText());
			assertEquals(10, order.chars().distinct().count());
			orders.append(order).append(' ');
		}
		assertNotEquals("1234567890 1234567890 1234567890 ", orders.toString());
	}

	@Test
	public void withASecureLockSwipingAwayOrBackBouncesBackAndShortcutsOpenTheInputFirst() {
		// A camera app is installed so that the camera shortcut has something to start.
		TestSupport.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
		startPasscode();
		// When the pager is sent to page 2 under a secure lock, it returns to page 1 within a
		// second, and the back key leaves the window up.
		pager().setCurrentItem(2, false);
		idleFor(1000);
		assertEquals(1, pager().getCurrentItem());
		mRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, windows().size());

		// The camera shortcut opens the input page first and starts nothing yet. Only after the
		// right code does the window go and the capture intent start.
		mRoot.findViewById(R.id.image_camera).performClick();
		idleFor(1000);
		assertEquals(0, pager().getCurrentItem());
		assertEquals(1, windows().size());
		type("2580");
		assertTrue(windows().isEmpty());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mApp).getNextStartedActivity().getAction());
	}

	// ---- pattern

	private void startPattern() {
		// The stored pattern 0125 is the top row from left to right, then the middle-right cell.
		start(2, "_pref_recovery_pattern", "0125");
	}

	/** Draws through the cells of the given indices. */
	private void draw(int... cells) {
		View grid = mRoot.findViewById(R.id.pattern_view);
		// Cell indices run row by row over a 3 by 3 grid. A cell's center sits at column i % 3 and
		// row i / 3, measured in sixths of the grid's size. For example, cell 5 is column 2, row
		// 1, so x is 5/6 of the width and y is 3/6 of the height.
		float[] xy = new float[cells.length * 2];
		for (int i = 0; i < cells.length; i++) {
			xy[2 * i] = grid.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
			xy[2 * i + 1] = grid.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
		}
		TestSupport.drag(grid, xy);
		idle();
	}

	@Test
	public void theStoredPatternUnlocks() {
		startPattern();
		openInput();
		draw(0, 1, 2, 5);
		assertTrue(windows().isEmpty());
	}

	@Test
	public void fiveWrongPatternsLockTheGridFor30SecondsAndThePagerStays() {
		startPattern();
		openInput();
		// Five strokes from right to left along the top row, each of them wrong.
		for (int i = 0; i < 5; i++) draw(2, 1, 0);
		// Each gesture ran across the grid sideways, and the pager did not take it.
		assertEquals(0, pager().getCurrentItem());
		// The grid is disabled for the lockout. The right pattern drawn during the lockout leaves
		// the window up, and after 30 s more the grid accepts it.
		assertFalse(mRoot.findViewById(R.id.pattern_view).isEnabled());
		idleFor(1000);
		assertEquals(mApp.getString(R.string.more_wait, 29), message(R.id.pattern_message));
		draw(0, 1, 2, 5);
		assertEquals(1, windows().size());

		idleFor(30000);
		assertTrue(mRoot.findViewById(R.id.pattern_view).isEnabled());
		draw(0, 1, 2, 5);
		assertTrue(windows().isEmpty());
	}

	@Test
	public void aHiddenPatternIsDrawnWithoutItsPath() throws Exception {
		LockSetting.init(mApp);
		LockSetting.get().setPatternHidden(true);
		startPattern();
		// The stealth flag is private in LockPatternView, so it is read by reflection. The setting
		// is turned on before the window is built.
		Field stealth = LockPatternView.class.getDeclaredField("mInStealthMode");
		stealth.setAccessible(true);
		assertTrue(stealth.getBoolean(mRoot.findViewById(R.id.pattern_view)));
	}
}
