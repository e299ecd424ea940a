/*
 * Top-level helpers that forward straight to the Android overloads taking an int flags argument.
 * Two registerReceiver calls serve MainActivity and SecondaryPageActivity, and stopForeground
 * serves PlayerNotificationsService. Each returns whatever the platform call returns, so a
 * registerReceiver caller gets the sticky Intent or null.
 */
package it.taldalor.edicola

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import it.taldalor.edicola.services.PlayerNotificationsService
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity

fun registerReceiver(activity: MainActivity, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int): Intent? {
    return activity.registerReceiver(receiver, filter, flags)
}

fun registerReceiver(activity: SecondaryPageActivity, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int): Intent? {
    return activity.registerReceiver(receiver, filter, flags)
}

fun stopForeground(service: PlayerNotificationsService, flags: Int) {
    service.stopForeground(flags)
}
