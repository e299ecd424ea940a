/*
 * Handles a deep link by storing the bottom bar button position that the activity detects for it
 * in a shared atomic holder.
 */
package it.taldalor.edicola.ui.activities

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import java.util.concurrent.atomic.AtomicReference

internal class StoreBottomBarButtonPosition(
    val buttonPosition: AtomicReference<Int?>, val activity: MainActivity
) : (DSHDeepLink) -> Unit {
    override fun invoke(link: DSHDeepLink) {
        // Each call overwrites the previous value, so the holder keeps only the position for the
        // latest link.
        buttonPosition.set(activity.detectBottomBarButtonPosition(link))
    }
}
