package it.taldalor.edicola.utils

import android.app.Activity

import timber.log.Timber

class ThreadExceptionHandler(private var activity: Activity) : Thread.UncaughtExceptionHandler {
    // cleanup the activity.
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        Timber.e("Unhandled exception " + ex.message)
        activity.finish()
    }
}
