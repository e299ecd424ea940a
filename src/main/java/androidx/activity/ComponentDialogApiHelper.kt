/*
 * Stateless wrappers that each make exactly one call into an Android framework type: reading the
 * dialog's back dispatcher, setting a window's cutout mode or a configuration's color mode,
 * casting to a back callback, or constructing an inspector exception, media session, shortcut
 * builder, job work item or notification channel. The object keeps no state and its calls need no
 * order. Arguments go through unchanged and the framework result comes straight back.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.media.session.MediaSession
import android.os.Bundle
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

internal object ComponentDialogApiHelper {
    fun getBackDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher = dialog.onBackInvokedDispatcher

    /**
     * The mode is written without checks, so the caller must pass a value LayoutParams accepts for
     * cutout handling.
     */
    fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, mode: Int) {
        params.layoutInDisplayCutoutMode = mode
    }

    fun setColorMode(config: Configuration, colorMode: Int) {
        config.colorMode = colorMode
    }

    /**
     * An unchecked cast: any object that is not an OnBackInvokedCallback throws ClassCastException
     * here rather than at the dispatcher.
     */
    fun castOnBackInvokedCallback(callback: Any): OnBackInvokedCallback = callback as OnBackInvokedCallback

    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException =
        InspectionCompanion.UninitializedPropertyMapException()

    /**
     * A null bundle is handed to the MediaSession constructor as is.
     */
    fun createMediaSession(context: Context, tag: String, bundle: Bundle?): MediaSession =
        MediaSession(context, tag, bundle)

    fun createShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder =
        ShortcutInfo.Builder(context, id)

    fun createJobWorkItem(intent: Intent?): JobWorkItem = JobWorkItem(intent)

    fun createNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel =
        NotificationChannel(id, name, importance)

    fun ensureApi() {}
}
