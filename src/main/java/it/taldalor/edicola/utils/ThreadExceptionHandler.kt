/*
 * Handles uncaught exceptions by logging the message and finishing the held activity before any
 * further handling.
 */
package it.taldalor.edicola.utils

import android.app.Activity
import android.os.Looper

import timber.log.Timber

class ThreadExceptionHandler(private var activity: Activity) : Thread.UncaughtExceptionHandler {
    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    // cleanup the activity.
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        Timber.e("Unhandled exception " + ex.message)
        activity.finish()
        // Only main-thread exceptions reach the previous default handler; on other threads
        // handling ends after finish.
        if (thread == Looper.getMainLooper().thread) previousHandler?.uncaughtException(thread, ex)
    }
}
