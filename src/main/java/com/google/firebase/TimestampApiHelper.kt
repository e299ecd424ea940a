/*
 * Stateless pass-through calls on Material, Flutter and framework objects cover autofill ids and
 * structure, autofill importance, back dispatch, handwriting delegation, focus highlight, a job
 * service binder and notification channel groups. Each method makes one call with its arguments
 * unchanged and returns that call's result, if any. No state is shared, so the calls may come in
 * any order.
 */
package com.google.firebase

import android.app.NotificationChannelGroup
import android.app.job.JobServiceEngine
import android.os.IBinder
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.window.OnBackInvokedDispatcher

import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterView

internal object TimestampApiHelper {
    fun getLayoutAutofillId(view: TextInputLayout): AutofillId? = view.autofillId

    fun setViewImportantForAutofill(view: FlutterView, mode: Int) {
        view.importantForAutofill = mode
    }

    /**
     * Forwards to the layout's virtual-structure variant, while provideAutofillStructure below
     * forwards to the plain one; both pass flags through untouched.
     */
    fun provideAutofillVirtualStructure(layout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        layout.onProvideAutofillVirtualStructure(viewStructure, flags)
    }

    fun provideAutofillStructure(layout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        layout.onProvideAutofillStructure(viewStructure, flags)
    }

    fun markApiLegacy() {}

    fun getActivityBackDispatcher(activity: FlutterActivity): OnBackInvokedDispatcher = activity.onBackInvokedDispatcher

    /**
     * A null runnable is passed on unchanged rather than being rejected here.
     */
    fun setHandwritingCallback(searchBar: SearchBar, runnable: Runnable?) {
        searchBar.setHandwritingDelegatorCallback(runnable)
    }

    /**
     * The offsets go through in left, top, right, bottom order, so swapping arguments at a call
     * site enlarges the wrong edge of the handwriting bounds.
     */
    fun setHandwritingOffsets(searchBar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
        searchBar.setHandwritingBoundsOffsets(left, top, right, bottom)
    }

    fun setItemFocusHighlight(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }

    fun markApi() {}

    /**
     * The nullable binder is returned without a null check, so callers must handle null.
     */
    fun getEngineBinder(service: JobServiceEngine): IBinder? = service.getBinder()

    fun createNotificationChannelGroup(id: String, name: CharSequence): NotificationChannelGroup =
        NotificationChannelGroup(id, name)
}
