/*
 * Footer of the side menu. The constructor reads the two companion values once, so they must be
 * set before the view is inflated, and later changes do not affect footers already built. A null
 * deep link means no entry is added; otherwise a click sends the link through
 * DeepLinkBroadcastReceiver.
 */
package it.taldalor.edicola.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver

/** The side menu's footer: the "contact us" entry, opening its configured deep link. */
class SideNavFooter @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(ctx, attrs, defStyle) {

    init {
        contactUsButtonDeepLink?.let { deepLink ->
            addView(TextView(ctx).apply {
                text = contactUsLabel
                setOnClickListener { DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(ctx, deepLink) }
            })
        }
    }

    companion object {
        /**
         * Shared by every footer instance; null leaves the footer empty.
         */
        var contactUsButtonDeepLink: String? = null
        var contactUsLabel: String = ""
    }
}
