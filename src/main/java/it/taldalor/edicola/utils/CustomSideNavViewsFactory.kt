/*
 * Builds the side navigation footer and header views, and hooks the header up to subscription
 * events.
 */
package it.taldalor.edicola.utils

import android.content.Context
import android.view.View

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.ui.views.SideNavFooter
import it.taldalor.edicola.ui.views.SideNavHeader

class CustomSideNavViewsFactory:SideNavViewsFactory() {


    override fun createSideNavFooter(context: Context):View = SideNavFooter(context, null, 0)

    override fun createSideNavHeader(context: Context): View {
        val sideNavHeader = SideNavHeader(context, null, 0)
        // If no subscription handler is set, the header is still returned but gets no subscription
        // events.
        DSApplication.subscriptionHandler?.addSubscriptionEventsListener(sideNavHeader)
        return sideNavHeader
    }
}
