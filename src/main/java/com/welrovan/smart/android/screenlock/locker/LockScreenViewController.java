/*
 * Builds the lock screen's view tree and drives its unlock flow. `initView` must run first: it
 * stores the context, resets the lockout state and picks a pattern lock, a passcode lock or no
 * lock from the settings. The other public methods return early while the context or the shimmer
 * bar is still null. A three-page pager starts on the middle page. Swiping to page 0 shows the
 * lock when one was built; without a lock, a swipe to either side unlocks. Wrong entries are
 * counted, and the fifth starts a 30-second lockout whose countdown is re-posted each second on a
 * `Handler`.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.animation.ArgbEvaluator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.SlidingUpPanelLayout;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.ThemeProvider;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.views.BlurringView;
import com.welrovan.smart.android.screenlock.views.ShimmerTextView;
import com.welrovan.smart.android.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.screenlock.widget.DisableViewPager;
import com.welrovan.smart.android.screenlock.widget.ParallaxPageTransformer;
import com.welrovan.smart.android.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import java.io.File;
import java.util.List;

/**
 * One controller serves one built lock screen view. Its fields are shared between the listeners
 * set up in `initView` and the timer, lockout and screen on/off methods below.
 */
public class LockScreenViewController {

    private ImageView lockImage, handleLock, handleCp;
    private ShimmerTextView mUnlockBar;

    private BlurringView mBlurView;
    private DisableViewPager mPager;
    /**
     * Wrong entries since the last reset. When it exceeds 4, that is on the fifth wrong entry, the
     * lockout starts.
     */
    private int attempt = 0;
    private PatternLockLayout mPatternLockLayout;
    private PasscodeLockLayout mPasscodeLockLayout;
    /**
     * True only when the chosen lock mode has a non-empty saved recovery pattern or passcode. The
     * camera, calculator and lock-handle clicks check it to decide between opening the lock and
     * unlocking at once.
     */
    private boolean isSecured = false;
    /**
     * Wall-clock millis when the current lockout began. Zero means no lockout is running, and the
     * attempt checks rely on that.
     */
    private long startTime = 0;
    private SlidingUpPanelLayout panelLayout;
    private View mControlPanel, mDynamicView, mProtectionLayout, bottom;
    private ArgbEvaluator mArgbEvaluator;
    private LockPack lockPack;
    private Context mContext;

    public LockScreenViewController() {
        attempt = 0;
    }

    /**
     * Each call resets the counters and drops any lock layout from an earlier call. It then
     * rebuilds the listeners, so the returned root must replace any view from before.
     */
    public View initView(Context context, final ScreenLock screenLock) {
        mContext = context;
        attempt = 0;
        startTime = 0;
        mPatternLockLayout = null;
        mPasscodeLockLayout = null;
        lockPack = ThemeHelper.get().getLockPack(context);
        final ServiceLayout root = ServiceLayout.getView(context);
        root.setClickable(true);

        lockImage = root.findViewById(R.id.image_lock_background);

        mProtectionLayout = root.findViewById(R.id.securiy_parent);
        mBlurView = root.findViewById(R.id.blurView);
        mDynamicView = root.findViewById(R.id.layout_dynamic_content);

        mDynamicView.setOnClickListener(v -> {
            if (panelLayout != null && panelLayout.isExpanded()) panelLayout.collapsePane();
        });

        final FrameLayout layLock = root.findViewById(R.id.securiy_container);
        mUnlockBar = root.findViewById(R.id.slide_lock_text);

        mPager = root.findViewById(R.id.pager_lock);

        panelLayout = root.findViewById(R.id.page1);
        // The adapter creates no pages. It hands back the pager's own child at each index, and
        // `destroyItem` does nothing, so the layout must hold exactly three children, which stay
        // attached.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return mPager.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
        final boolean hasPasscode = LockSetting.get().isSecLockEnabled();

        // A limit of 3 keeps all three pages alive, so the children handed out by the adapter are
        // never dropped.
        mPager.setOffscreenPageLimit(3);
        // Starts on the middle idle page without animation, so the lock page sits to its left at
        // index 0.
        mPager.setCurrentItem(1, false);
        mPager.setPageTransformer(true, new ParallaxPageTransformer());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling between pages 0 and 1 cross-fades the two: at offset 0.5 the blur and
                // the lock area are at 0.5 alpha, and so is the idle content. Between pages 1 and
                // 2 the blur fades in as the idle content fades out.
                if (position == 0) {
                    mBlurView.setAlpha(1 - positionOffset);
                    mProtectionLayout.setAlpha(1 - positionOffset);
                    mDynamicView.setAlpha(positionOffset);
                } else if (position == 1) {
                    mBlurView.setAlpha(positionOffset);
                    mDynamicView.setAlpha(1 - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    mDynamicView.setAlpha(1);
                    mBlurView.setAlpha(0);
                    // Returning to the middle page drops any queued camera or calculator launch,
                    // so it won't fire on a later unlock.
                    screenLock.setPendingIntent(null);
                } else if (hasPasscode && (mPasscodeLockLayout != null || mPatternLockLayout != null)) {
                    if (position == 0) openPasscodeLock();
                    else mPager.setCurrentItem(1, true);
                } else screenLock.onStop(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        int pwdType = LockSetting.get().getLockMode();
        // lock mode 2 = pattern, 1 = passcode
        if (pwdType == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
            isSecured = true;
            mPatternLockLayout = new PatternLockLayout(context);
            // Clears the container first, so only the newly created lock view sits in it.
            layLock.removeAllViews();
            layLock.addView(mPatternLockLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
                @Override
                public void onPatternWrong(PatternLockLayout.Stage stage) {
                    // Vibrates only in the Unlock stage, but every wrong pattern is still counted
                    // toward the lockout.
                    if (stage == PatternLockLayout.Stage.Unlock) doVibration(100);
                    attempt++;
                    checkAttemptPattern();
                }

                @Override
                public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> pattern) {
                    screenLock.onStop(true);
                }
            });
            mPatternLockLayout.setViewPager(mPager);
            mPatternLockLayout.initView(PatternLockLayout.Stage.Unlock);
            mProtectionLayout.setVisibility(View.VISIBLE);
            mPatternLockLayout.loadTheme();

        } else if (pwdType == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
            isSecured = true;
            mPasscodeLockLayout = new PasscodeLockLayout(context);
            layLock.removeAllViews();
            layLock.addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The flag from settings tells the passcode layout whether to shuffle its keypad.
            mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled());
            mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {
                @Override
                public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
                    if (mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
                        doVibration(100);
                    }
                    attempt++;
                    checkAttempt();
                }

                @Override
                public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
                    screenLock.onStop(true);
                }

                @Override
                public void onPasscodeCancel() {
                    // Cancelling drops any queued launch and returns to the idle page without
                    // unlocking.
                    screenLock.setPendingIntent(null);
                    closeLock();
                }

                @Override
                public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
                    if (mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
                        doVibration(50);
                    }
                }
            });
            mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
            mProtectionLayout.setVisibility(View.VISIBLE);

        } else {
            isSecured = false;
            // Only the unsecured case passes the screen lock on as the root layout's listener.
            root.setListener(screenLock);
        }

        final View camera = root.findViewById(R.id.image_camera);
        // Queues the camera as a `PendingIntent` on the screen lock, then opens the lock or
        // unlocks. The unlock step runs even when no camera intent is found or resolving it
        // throws.
        camera.setOnClickListener(v -> {
            Intent intent;
            try {
                intent = getCameraIntent(context);
                if (intent != null) {
                    Log.e("CAMERA", "intent:" + intent);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The elapsed-time request code differs on each click, so a new
                    // `PendingIntent` is made rather than an older one being reused. Android 12
                    // and later require an explicit mutability flag.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.elapsedRealtime(), intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE
                                    : PendingIntent.FLAG_ONE_SHOT);
                    screenLock.setPendingIntent(pendingIntent);
                    Log.e("CAMERA", "pi:" + pendingIntent);
                } else Log.e("CAMERA", "No Camera found");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isSecured) openPasscodeLock();
            else screenLock.onStop(true);
        });
        bottom = root.findViewById(R.id.bottom);
        mControlPanel = root.findViewById(R.id.control_panel);
        handleLock = root.findViewById(R.id.passcode_handler_open);
        handleCp = root.findViewById(R.id.control_panel_handler_open);

        // `INVISIBLE` hides the lock handle but keeps its space in the layout.
        handleLock.setVisibility(hasPasscode ? View.VISIBLE : View.INVISIBLE);
        handleLock.setOnClickListener(v -> {
            // Opens the lock only when one is set up and the pager isn't already on page 0.
            if (isSecured && mPager.getCurrentItem() != 0) openPasscodeLock();
        });
        handleCp.setOnClickListener(v -> {
            if (!panelLayout.isExpanded()) panelLayout.expandPane();
            else panelLayout.collapsePane();
        });

        mArgbEvaluator = new ArgbEvaluator();
        // The control panel colour is split into ARGB parts so that only its alpha is scaled while
        // the panel slides. `0xFF0A45A8` is used when the theme has no such key.
        final int[] values = new int[4];
        final int controlPanelEnd = lockPack.getColor("lock_control_bg", 0xFF0A45A8);
        final int arrowColor = lockPack.getColor("lock_control_arrow", Color.WHITE);

        values[0] = Color.alpha(controlPanelEnd);
        values[1] = Color.red(controlPanelEnd);
        values[2] = Color.green(controlPanelEnd);
        values[3] = Color.blue(controlPanelEnd);

        panelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset, boolean angle) {
                // Inverts the offset, so every value below uses `1 - raw`. A raw offset of 0.25
                // gives 0.75: background alpha 255 × 0.75 = 191 for an opaque theme colour, blur
                // 0.75, bottom bar 0.25, idle content max(0.25, 0.25) = 0.25.
                slideOffset = 1f - slideOffset;

                int color = Color.argb((int) (values[0] * slideOffset), values[1], values[2], values[3]);
                mControlPanel.setBackgroundColor(color);
                // The 0.25 floor keeps the idle content from fading out completely.
                float v = Math.max(.25f, 1f - slideOffset);
                updateHandleIcon(slideOffset, arrowColor);

                mBlurView.setAlpha(slideOffset);
                mDynamicView.setAlpha(v);
                bottom.setAlpha(1f - slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mPager.setPagingEnabled(true);
                // Blur stays on after collapsing only when the pager is off the middle page, for
                // example on the lock page.
                mBlurView.setBlurEnabled(mPager.getCurrentItem() != 1);
                camera.setEnabled(true);
            }

            @Override
            public void onPanelExpanded(View panel) {
                mBlurView.setBlurEnabled(true);
                // While the panel is expanded, paging and the camera are turned off so swipes and
                // taps reach the panel.
                mPager.setPagingEnabled(false);
                camera.setEnabled(false);
            }

            @Override
            public void onPanelAnchored(View panel) {
                mPager.setPagingEnabled(true);
            }
        });
        // The control panel handler is set up before `initThemes`, which passes it the theme
        // through `setTheme`.
        ControlPanelHanlder controlPanelHandler = new ControlPanelHanlder();
        controlPanelHandler.init(context, mControlPanel, root, screenLock);
        initThemes(root, controlPanelHandler);
        DynamicHandler._instance.onInit(context, root);
        NotificationViewController.getInstance().init(context, root, screenLock);

        mControlPanel.findViewById(R.id.btn_control_calc).setOnClickListener(v -> {
            PendingIntent pi = ControlPanelHanlder.getCalcApp(context);
            // A null `PendingIntent` means no calculator was found, and the tap is ignored without
            // unlocking.
            if (pi == null) return;
            screenLock.setPendingIntent(pi);
            if (isSecured) openPasscodeLock();
            else screenLock.onStop(true);
        });

        return root;
    }

    /**
     * Tries three sources in turn and can return null. First, the launch intent of the app that
     * handles the still-image camera action. Second, the image-capture intent itself, or the
     * launch intent of its handler. Last, the intent the theme provider maps to the `app_camera`
     * tag.
     */
    private Intent getCameraIntent(Context context) {
        Intent intent = null;

        try {
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            PackageManager pm = context.getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null &&
                    !(pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())) {
                // A launch intent opens the camera app's main screen, not the matched action.
                intent = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                if (intent != null) return intent;
            }
            // Nothing took the still-camera action: the next fallback is tried.
            intent = null;
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }

        if (intent == null) {
            try {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager pm = context.getPackageManager();
                // If an activity resolves, the capture intent is returned as it is.
                if (intent.resolveActivity(pm) != null) return intent;

                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null && resolveInfo.activityInfo != null &&
                        !(pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())) {
                    intent = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                    if (intent != null) return intent;
                }
                intent = null;
            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
            }
        }

        if (intent == null) intent = ThemeProvider.getIntentByTag(context, "app_camera");
        return intent;

    }

    /**
     * Rotates the arrow from 0 to -180 degrees and tints it from transparent to `arrowColor`. At a
     * value of 0.5 the arrow sits at -90 degrees, with a colour halfway between the two.
     */
    private void updateHandleIcon(float value, int arrowColor) {
        handleCp.setRotation(-180 * value);
        // Starting from 0 makes `ArgbEvaluator` interpolate alpha too, so the tint fades in rather
        // than only changing hue.
        int color = (int) mArgbEvaluator.evaluate(value, 0, arrowColor);
        handleCp.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void initThemes(View root, ControlPanelHanlder controlPanelHandler) {
        setImage(ThemeHelper.get().getThemeWallpaper(), root);

        ImageView img = root.findViewById(R.id.image_avatar1);
        if (lockPack != null) {

            // A custom avatar saved in the app's files directory takes priority over the theme's
            // avatar.
            File avatar = new File(root.getContext().getFilesDir(), "_avatar.png");
            if (avatar.exists()) {
                // Both Glide caches are skipped, so a replaced avatar file shows on the next
                // build.
                Glide.with(root.getContext()).asBitmap().load(avatar).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
            } else {
                lockPack.setImageDrawable(img, "avatar", R.drawable.lock_profile_avatar);
            }

            lockPack.setImageDrawable(handleCp, "arrow", R.drawable.lock_arrow_open);
            lockPack.setImageDrawable(handleLock, "lock", R.drawable.lock_open_lock);
            Drawable drawable = lockPack.loadDrawable("slide_bg");
            if (drawable != null) {
                ImageView slideBg = root.findViewById(R.id.slide_lock_bg);
                slideBg.setImageDrawable(drawable);
            }
            // These colours are static, so they apply to every `StateCheckBox`, not just those in
            // this view.
            StateCheckBox.colorSelect = lockPack.getColor("lock_control_enable", Color.WHITE);
            StateCheckBox.colorDeselect = lockPack.getColor("lock_control_disable", Color.WHITE);
            controlPanelHandler.setTheme(mControlPanel, lockPack);
        }
    }

    private void setImage(Bitmap bitmap, View root) {
        // A null wallpaper leaves the layout's default images in place.
        if (bitmap == null) return;
        lockImage.setImageBitmap(bitmap);
        mBlurView.setBlurredView(bitmap);
        // The blur starts hidden and is revealed only by paging or by sliding the panel.
        mBlurView.setAlpha(0);
        mBlurView.invalidate();
    }

    private void openPasscodeLock() {
        // With the panel expanded, the panel collapses and the pager jumps to the lock without
        // animation. Otherwise the pager scrolls there with animation and blur is turned on.
        if (panelLayout.isExpanded()) {
            panelLayout.collapsePane();
            mPager.setCurrentItem(0, false);
        } else {
            mPager.setCurrentItem(0);
            mBlurView.setBlurEnabled(true);
        }
    }

    /**
     * Returns to the idle page, turns the blur off and restores full opacity to the idle content.
     */
    private void closeLock() {
        mPager.setCurrentItem(1);
        mBlurView.setBlurEnabled(false);
        mDynamicView.setAlpha(1);
    }

    public void doVibration(long milliseconds) {
        // Needs a context from `initView` and the vibration setting to be on. Android 8.0 and
        // later use `VibrationEffect`; older versions use the millisecond overload.
        if (mContext == null) return;
        if (!LockSetting.get().isVibrationEnabled()) return;
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator.hasVibrator()) vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            if (vibrator.hasVibrator()) vibrator.vibrate(milliseconds);
        }
    }

    /**
     * The no-argument `Handler` binds to the looper of the thread that builds this controller.
     */
    private final Handler mHandler = new Handler();
    // Counts down the 30 second lockout after too many wrong attempts, then re-enables input
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mContext == null) return;
            if (System.currentTimeMillis() - startTime >= 30000) {
                // Clearing both the counter and the start time lets a new lockout begin on the
                // fifth wrong entry after this one.
                attempt = 0;
                startTime = 0;
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setEnable(true);
                    mPatternLockLayout.updateStage(PatternLockLayout.Stage.Unlock);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setEnable(true);
                    mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_VERIFY);
                }
            } else {
                int second = (int) (30 - ((System.currentTimeMillis() - startTime) / 1000));
                String msg = mContext.getString(R.string.more_wait, second);
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setMessage(msg);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setMessage(msg);
                }
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    /**
     * Returns when a lockout is already running, so further wrong entries don't restart the timer.
     */
    private void checkAttempt() {
        if (attempt > 4) {
            if (startTime > 0) return;
            mPasscodeLockLayout.setEnable(false);
            startTime = System.currentTimeMillis();
            mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_WAIT);
            // Removing earlier posts first leaves a single countdown chain running.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * Mirrors `checkAttempt` for the pattern lock; the wait stage is set after the countdown is
     * posted.
     */
    private void checkAttemptPattern() {
        if (attempt > 4) {
            if (startTime > 0) return;
            mPatternLockLayout.setEnable(false);
            startTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
            mPatternLockLayout.updateStage(PatternLockLayout.Stage.Wait);
        }
    }

    public void onScreenOn() {
        // A guard against calls made before `initView`.
        if (mUnlockBar == null || mContext == null) return;
        mUnlockBar.start();
        DynamicHandler._instance.register(mContext);
    }

    /**
     * Resets the screen, so the next screen-on shows the idle page with paging on, the panel
     * collapsed and the blur off.
     */
    public void onScreenOff() {
        if (mUnlockBar == null || mContext == null) return;
        mUnlockBar.stop();
        DynamicHandler._instance.unRegister(mContext);
        closeLock();

        mPager.setPagingEnabled(true);
        if (panelLayout.isExpanded()) panelLayout.collapsePane();

        mBlurView.setBlurEnabled(false);
    }

    /**
     * Stops the shimmer and the dynamic-content registration, then releases the notification
     * controller through its static `unregister`.
     */
    public void unregister() {
        if (mUnlockBar == null || mContext == null) return;
        mUnlockBar.stop();
        if (mContext != null) DynamicHandler._instance.unRegister(mContext);
        NotificationViewController.unregister();
    }

}
