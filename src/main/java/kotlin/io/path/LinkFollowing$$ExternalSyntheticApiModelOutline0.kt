package kotlin.io.path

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
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    /**
     * Overloads exist for two different FloatingActionButton classes. A call picks one by the
     * exact argument type, not by the simple name.
     */
    @JvmStatic
    fun m(floatingActionButton: FloatingActionButton): Float {
        return floatingActionButton.elevation
    }

    @JvmStatic
    fun m(floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton): Float {
        return floatingActionButton.elevation
    }

    @JvmStatic
    fun m(notificationListenerService: NLService): PackageManager {
        return notificationListenerService.packageManager
    }

    /**
     * Returns null when the name matches no service, so callers must check before casting.
     */
    @JvmStatic
    fun m(baseNotificationService: BaseNotificationService, name: String): Any? {
        return baseNotificationService.getSystemService(name)
    }

    @JvmStatic
    fun m(launcher: Launcher, permissions: Array<String>, requestCode: Int) {
        // The result arrives later in the activity's permission callback with the same
        // requestCode. That code should not collide with other pending requests.
        launcher.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun m(floatingActionButton: FloatingActionButton, elevation: Float) {
        floatingActionButton.elevation = elevation
    }

    @JvmStatic
    fun m(
        floatingActionButton: FloatingActionButton,
        stateListAnimator: StateListAnimator?
    ) {
        floatingActionButton.stateListAnimator = stateListAnimator
    }

    @JvmStatic
    fun m(
        floatingActionButton: FloatingActionButton,
        outlineProvider: ViewOutlineProvider?
    ) {
        floatingActionButton.outlineProvider = outlineProvider
    }

    @JvmStatic
    fun m(floatingActionButton: FloatingActionButton, clip: Boolean) {
        floatingActionButton.clipToOutline = clip
    }

    @JvmStatic
    fun m(
        baseNotificationService: BaseNotificationService,
        broadcastReceiver: BroadcastReceiver
    ) {
        baseNotificationService.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Named m_3 because a plain m taking only an NLService already exists with a different return
     * type.
     */
    @JvmStatic
    fun m_3(notificationListenerService: NLService) {
        // Clears every notification this listener can see, not only the ones this launcher posted.
        notificationListenerService.cancelAllNotifications()
    }

    @JvmStatic
    fun m(notificationListenerService: NLService, key: String) {
        // The key identifies a single posted notification, such as one taken from a
        // StatusBarNotification.
        notificationListenerService.cancelNotification(key)
    }

    @JvmStatic
    fun m(
        notificationListenerService: NLService,
        packageName: String,
        tag: String?,
        id: Int
    ) {
        // A notification is matched by package, tag and id together. A null tag matches
        // notifications posted without a tag.
        notificationListenerService.cancelNotification(packageName, tag, id)
    }

    @JvmStatic
    fun m(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        elevation: Float
    ) {
        floatingActionButton.elevation = elevation
    }

    @JvmStatic
    fun m(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        stateListAnimator: StateListAnimator?
    ) {
        floatingActionButton.stateListAnimator = stateListAnimator
    }

    @JvmStatic
    fun m(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        outlineProvider: ViewOutlineProvider?
    ) {
        floatingActionButton.outlineProvider = outlineProvider
    }

    @JvmStatic
    fun m(
        floatingActionButton: com.welrovan.smart.android.theme.view.FloatingActionButton,
        clip: Boolean
    ) {
        floatingActionButton.clipToOutline = clip
    }

    /**
     * Named m_4 to keep it apart from the other single-NLService helpers.
     */
    @JvmStatic
    fun m_4(notificationListenerService: NLService): Array<StatusBarNotification> {
        return notificationListenerService.activeNotifications
    }
}
