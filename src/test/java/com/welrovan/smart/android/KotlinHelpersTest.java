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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import androidx.core.animation.AnimatorKt$$ExternalSyntheticApiModelOutline0;
import kotlin.io.path.LinkFollowing$$ExternalSyntheticApiModelOutline0;
import kotlin.io.path.PathTreeWalk$$ExternalSyntheticApiModelOutline0;
import kotlin.reflect.jvm.internal.ClassValueCache$initClassValue$1;

/** The three Kotlin helper objects, called on real instances. */
@RunWith(KotlinHelpersTest.Runner.class)
public class KotlinHelpersTest {
	/**
	 * Robolectric leaves kotlin.* to the outer class loader, where the helpers in kotlin.io.path
	 * would meet the app's classes twice; here the sandbox loads Kotlin too.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
			builder.packagesToNotAcquire.remove("kotlin.");
			return builder.build();
		}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void eachHelperForwardsToItsTarget() {
		// Constraint-layout views: elevation, outline and clipping.
		Layer layer = new Layer(mApp);
		layer.setElevation(3f);
		assertEquals(3f, AnimatorKt$$ExternalSyntheticApiModelOutline0.m(layer), 0f);
		assertEquals(3f, AnimatorKt$$ExternalSyntheticApiModelOutline0.m((ConstraintHelper) layer), 0f);
		Flow flow = new Flow(mApp);
		flow.setElevation(5f);
		assertEquals(5f, AnimatorKt$$ExternalSyntheticApiModelOutline0.m(flow), 0f);
		ViewOutlineProvider provider = ViewOutlineProvider.BOUNDS;
		ImageFilterButton button = new ImageFilterButton(mApp);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(button, provider);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(button, true);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(button);
		ImageFilterView image = new ImageFilterView(mApp);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(image, provider);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(image, true);
		MotionButton motionButton = new MotionButton(mApp);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(motionButton, provider);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(motionButton, true);
		MotionLabel label = new MotionLabel(mApp);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(label, provider);
		AnimatorKt$$ExternalSyntheticApiModelOutline0.m(label, true);
		for (View view : new View[]{button, image, motionButton, label}) {
			assertSame(provider, view.getOutlineProvider());
			assertTrue(view.getClipToOutline());
		}

		// The two floating action buttons.
		StateListAnimator animator = new StateListAnimator();
		FloatingActionButton news = new FloatingActionButton(mApp, null);
		com.welrovan.smart.android.theme.view.FloatingActionButton theme = new com.welrovan.smart.android.theme.view.FloatingActionButton(mApp, null);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(news, 6f);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(news, animator);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(news, provider);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(news, true);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(theme, 7f);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(theme, animator);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(theme, provider);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(theme, true);
		assertEquals(6f, LinkFollowing$$ExternalSyntheticApiModelOutline0.m(news), 0f);
		assertEquals(7f, LinkFollowing$$ExternalSyntheticApiModelOutline0.m(theme), 0f);
		for (View view : new View[]{news, theme}) {
			assertSame(animator, view.getStateListAnimator());
			assertSame(provider, view.getOutlineProvider());
			assertTrue(view.getClipToOutline());
		}

		// The notification listener: services, receivers and notifications.
		NLService service = Robolectric.buildService(NLService.class).create().get();
		assertSame(service.getPackageManager(), LinkFollowing$$ExternalSyntheticApiModelOutline0.m(service));
		assertSame(service.getSystemService(Context.TELEPHONY_SERVICE), LinkFollowing$$ExternalSyntheticApiModelOutline0.m((BaseNotificationService) service, Context.TELEPHONY_SERVICE));
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		service.registerReceiver(receiver, new IntentFilter("test"), Context.RECEIVER_NOT_EXPORTED);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(service, receiver);
		assertTrue(shadowOf(mApp).getReceiversForIntent(new Intent("test")).isEmpty());
		Notification notification = new Notification.Builder(mApp, "c").setSmallIcon(R.drawable.lock_camera).build();
		String key = shadowOf(service).addActiveNotification("com.example.a", 1, notification);
		shadowOf(service).addActiveNotification("com.example.b", 2, notification);
		shadowOf(service).addActiveNotification("com.example.c", 3, notification);
		assertEquals(3, LinkFollowing$$ExternalSyntheticApiModelOutline0.m_4(service).length);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(service, key);
		assertEquals(2, LinkFollowing$$ExternalSyntheticApiModelOutline0.m_4(service).length);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(service, "com.example.b", null, 2);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m_3(service);
		assertEquals(0, LinkFollowing$$ExternalSyntheticApiModelOutline0.m_4(service).length);

		// The launcher's permission request.
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		LinkFollowing$$ExternalSyntheticApiModelOutline0.m(launcher, new String[]{Manifest.permission.CAMERA}, 7);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
		assertEquals(7, shadowOf(launcher).getLastRequestedPermission().requestCode);

		// The cached class value: computed once per class.
		ClassValueCache$initClassValue$1 names = new ClassValueCache$initClassValue$1(type -> new StringBuilder(type.getSimpleName()));
		Object first = PathTreeWalk$$ExternalSyntheticApiModelOutline0.m(names, String.class);
		assertEquals("String", first.toString());
		assertSame(first, PathTreeWalk$$ExternalSyntheticApiModelOutline0.m(names, String.class));
	}
}
