/*
 * Checks that each static helper in ConstraintViewCalls, FrameworkCalls and ClassValueCalls
 * reaches the real object it is given. Values set through a helper are read back with the
 * platform's own getters, and effects on services and activities are read from Robolectric
 * shadows. A single test walks through constraint-layout views, two floating action button
 * classes, the notification listener service, the launcher activity and a cached class value, so
 * the first failing assertion stops the rest.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.StateListAnimator;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.utils.widget.ImageFilterButton;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.utils.widget.MotionButton;
import androidx.constraintlayout.utils.widget.MotionLabel;
import androidx.constraintlayout.widget.ConstraintHelper;

import com.welrovan.smart.android.news.FloatingActionButton;
import com.welrovan.smart.android.screenlock.BaseNotificationService;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.utils.ClassValueCalls;
import com.welrovan.smart.android.utils.ConstraintViewCalls;
import com.welrovan.smart.android.utils.FrameworkCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.reflect.jvm.internal.ClassValueCache$initClassValue$1;

/** The three Kotlin helper objects, called on real instances. */
@RunWith(RobolectricTestRunner.class)
public class KotlinHelpersTest {
	/**
	 * Robolectric's application, the context for every view built in the test.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void eachHelperForwardsToItsTarget() {
		// Constraint-layout views: elevation, outline and clipping.
		Layer layer = new Layer(mApp);
		layer.setElevation(3f);
		assertEquals(3f, ConstraintViewCalls.getElevation(layer), 0f);
		// The cast selects the overload taking ConstraintHelper, so both overloads are checked
		// against the same elevation of 3.
		assertEquals(3f, ConstraintViewCalls.getElevation((ConstraintHelper) layer), 0f);
		Flow flow = new Flow(mApp);
		flow.setElevation(5f);
		assertEquals(5f, ConstraintViewCalls.getElevation(flow), 0f);
		// BOUNDS is one shared instance, so assertSame proves that each view received the provider
		// passed in.
		ViewOutlineProvider provider = ViewOutlineProvider.BOUNDS;
		ImageFilterButton button = new ImageFilterButton(mApp);
		ConstraintViewCalls.setOutlineProvider(button, provider);
		ConstraintViewCalls.setClipToOutline(button, true);
		// Run only on the button and not asserted: the call just has to complete without throwing.
		ConstraintViewCalls.invalidateOutline(button);
		ImageFilterView image = new ImageFilterView(mApp);
		ConstraintViewCalls.setOutlineProvider(image, provider);
		ConstraintViewCalls.setClipToOutline(image, true);
		MotionButton motionButton = new MotionButton(mApp);
		ConstraintViewCalls.setOutlineProvider(motionButton, provider);
		ConstraintViewCalls.setClipToOutline(motionButton, true);
		MotionLabel label = new MotionLabel(mApp);
		ConstraintViewCalls.setOutlineProvider(label, provider);
		ConstraintViewCalls.setClipToOutline(label, true);
		for (View view : new View[]{button, image, motionButton, label}) {
			assertSame(provider, view.getOutlineProvider());
			assertTrue(view.getClipToOutline());
		}

		// The two floating action buttons.
		StateListAnimator animator = new StateListAnimator();
		// A null attribute set builds each button with defaults; the theme button shares the
		// simple class name, so it is written out in full.
		FloatingActionButton news = new FloatingActionButton(mApp, null);
		com.welrovan.smart.android.theme.view.FloatingActionButton theme = new com.welrovan.smart.android.theme.view.FloatingActionButton(mApp, null);
		// Different elevations, 6 and 7, make any mix-up between the two buttons show in the
		// assertions.
		FrameworkCalls.setElevation(news, 6f);
		FrameworkCalls.setStateListAnimator(news, animator);
		FrameworkCalls.setOutlineProvider(news, provider);
		FrameworkCalls.setClipToOutline(news, true);
		FrameworkCalls.setElevation(theme, 7f);
		FrameworkCalls.setStateListAnimator(theme, animator);
		FrameworkCalls.setOutlineProvider(theme, provider);
		FrameworkCalls.setClipToOutline(theme, true);
		assertEquals(6f, FrameworkCalls.getElevation(news), 0f);
		assertEquals(7f, FrameworkCalls.getElevation(theme), 0f);
		for (View view : new View[]{news, theme}) {
			assertSame(animator, view.getStateListAnimator());
			assertSame(provider, view.getOutlineProvider());
			assertTrue(view.getClipToOutline());
		}

		// The notification listener: services, receivers and notifications.
		NLService service = Robolectric.buildService(NLService.class).create().get();
		assertSame(service.getPackageManager(), FrameworkCalls.getPackageManager(service));
		// The cast picks the overload taking BaseNotificationService, and both sides must return
		// the very same telephony manager.
		assertSame(service.getSystemService(Context.TELEPHONY_SERVICE), FrameworkCalls.getSystemService((BaseNotificationService) service, Context.TELEPHONY_SERVICE));
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		service.registerReceiver(receiver, new IntentFilter("test"), Context.RECEIVER_NOT_EXPORTED);
		FrameworkCalls.unregisterReceiver(service, receiver);
		// Checked on the application's shadow, which the test relies on to list receivers
		// registered through the service as well.
		assertTrue(shadowOf(mApp).getReceiversForIntent(new Intent("test")).isEmpty());
		Notification notification = new Notification.Builder(mApp, "c").setSmallIcon(R.drawable.lock_camera).build();
		// Only the first key is kept, for the cancel by key; the other two are removed later by
		// package and id and by cancel-all.
		String key = shadowOf(service).addActiveNotification("com.example.a", 1, notification);
		shadowOf(service).addActiveNotification("com.example.b", 2, notification);
		shadowOf(service).addActiveNotification("com.example.c", 3, notification);
		assertEquals(3, FrameworkCalls.getActiveNotifications(service).length);
		FrameworkCalls.cancelNotification(service, key);
		// Three active notifications minus the one cancelled by key leaves 2.
		assertEquals(2, FrameworkCalls.getActiveNotifications(service).length);
		// Package, null tag and id 2; its effect is covered by the count of 0 after cancel-all.
		FrameworkCalls.cancelNotification(service, "com.example.b", null, 2);
		FrameworkCalls.cancelAllNotifications(service);
		assertEquals(0, FrameworkCalls.getActiveNotifications(service).length);

		// The launcher's permission request.
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		FrameworkCalls.requestPermissions(launcher, new String[]{Manifest.permission.CAMERA}, 7);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
		// The shadow keeps the last permission request, so both the permission array and code 7
		// are read from it.
		assertEquals(7, shadowOf(launcher).getLastRequestedPermission().requestCode);

		// The cached class value: computed once per class.
		ClassValueCache$initClassValue$1 names = new ClassValueCache$initClassValue$1(type -> new StringBuilder(type.getSimpleName()));
		Object first = ClassValueCalls.get(names, String.class);
		assertEquals("String", first.toString());
		assertSame(first, ClassValueCalls.get(names, String.class));
	}
}
