/*
 * Exposes static forwarders for the launcher's two floating action button types, its notification
 * listener and base notification services, and its launcher activity. Every method passes its
 * arguments straight to the one framework call it names and returns that call's result unchanged,
 * adding no state, checks or threading. The two button types are separate classes from different
 * packages, so each elevation, animator, outline and clip method has one overload per type, chosen
 * by the declared argument type.
 */
package com.welrovan.smart.android.utils

import android.animation.StateListAnimator
import android.content.BroadcastReceiver
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.view.ViewOutlineProvider
import com.welrovan.smart.android.Launcher
import com.welrovan.smart.android.news.FloatingActionButton
import com.welrovan.smart.android.screenlock.BaseNotificationService
import com.welrovan.smart.android.screenlock.NLService

/** Static helpers that forward framework calls to the launcher's views, activity and services. */
object FrameworkCalls {
    /**
     * The Kotlin elevation property reads the view's base elevation, without any translationZ.
     */
    @JvmStatic
    fun getElevation(floatingActionButton: FloatingActionButton): Float {
        return floatingActionButton.elevation
    }

    @JvmStatic
    fun getElevation(floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton): Float {
        return floatingActionButton.elevation
    }

    /**
     * Returns the package manager of the context behind this listener service.
     */
    @JvmStatic
    fun getPackageManager(notificationListenerService: NLService): PackageManager {
        return notificationListenerService.packageManager
    }

    /**
     * Returns whatever the service yields for the name; an unrecognised name gives null, which the
     * caller must handle.
     */
    @JvmStatic
    fun getSystemService(baseNotificationService: BaseNotificationService, name: String): Any? {
        return baseNotificationService.getSystemService(name)
    }

    /**
     * The request code comes back with the permission result, so callers use it to match each
     * reply to its request.
     */
    @JvmStatic
    fun requestPermissions(launcher: Launcher, permissions: Array<String>, requestCode: Int) {
        launcher.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun setElevation(floatingActionButton: FloatingActionButton, elevation: Float) {
        floatingActionButton.elevation = elevation
    }

    /**
     * A state list animator can change elevation or translationZ when the button's state changes,
     * so it can override values set through setElevation; passing null removes it.
     */
    @JvmStatic
    fun setStateListAnimator(
        floatingActionButton: FloatingActionButton,
        stateListAnimator: StateListAnimator?
    ) {
        floatingActionButton.stateListAnimator = stateListAnimator
    }

    @JvmStatic
    fun setOutlineProvider(
        floatingActionButton: FloatingActionButton,
        outlineProvider: ViewOutlineProvider?
    ) {
        // A null provider removes the outline, which also removes the shadow that elevation would
        // cast.
        floatingActionButton.outlineProvider = outlineProvider
    }

    @JvmStatic
    fun setClipToOutline(floatingActionButton: FloatingActionButton, clip: Boolean) {
        floatingActionButton.clipToOutline = clip
    }

    /**
     * Throws if the receiver is not registered with this service, so each call must match one
     * earlier registration.
     */
    @JvmStatic
    fun unregisterReceiver(
        baseNotificationService: BaseNotificationService,
        broadcastReceiver: BroadcastReceiver
    ) {
        baseNotificationService.unregisterReceiver(broadcastReceiver)
    }

    @JvmStatic
    fun cancelAllNotifications(notificationListenerService: NLService) {
        notificationListenerService.cancelAllNotifications()
    }

    /**
     * Cancels by the notification's key, as read from a StatusBarNotification.
     */
    @JvmStatic
    fun cancelNotification(notificationListenerService: NLService, key: String) {
        notificationListenerService.cancelNotification(key)
    }

    /**
     * Identifies the notification by posting package, optional tag and id instead of by key.
     */
    @JvmStatic
    fun cancelNotification(
        notificationListenerService: NLService,
        packageName: String,
        tag: String?,
        id: Int
    ) {
        notificationListenerService.cancelNotification(packageName, tag, id)
    }

    /**
     * Same forwarding as the first setElevation, for the theme view button type.
     */
    @JvmStatic
    fun setElevation(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        elevation: Float
    ) {
        floatingActionButton.elevation = elevation
    }

    @JvmStatic
    fun setStateListAnimator(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        stateListAnimator: StateListAnimator?
    ) {
        floatingActionButton.stateListAnimator = stateListAnimator
    }

    @JvmStatic
    fun setOutlineProvider(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        outlineProvider: ViewOutlineProvider?
    ) {
        floatingActionButton.outlineProvider = outlineProvider
    }

    @JvmStatic
    fun setClipToOutline(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        clip: Boolean
    ) {
        floatingActionButton.clipToOutline = clip
    }

    /**
     * Returns the notifications currently shown, as read from the listener service at the moment
     * of the call.
     */
    @JvmStatic
    fun getActiveNotifications(notificationListenerService: NLService): Array<StatusBarNotification> {
        return notificationListenerService.activeNotifications
    }
}
