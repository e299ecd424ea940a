/*
 * Abstract factory that supplies the side navigation's header and footer views for a given
 * Context.
 */
package it.taldalor.edicola.utils

import android.content.Context
import android.view.View

abstract class SideNavViewsFactory {
    abstract fun createSideNavHeader(context: Context): View
    abstract fun createSideNavFooter(context: Context) : View
}
