/*
 * Singleton function object that builds a new NotificationManager each time it is invoked.
 */
package it.taldalor.edicola

import it.taldalor.edicola.push.NotificationManager

internal object NotificationManagerInitializer : () -> NotificationManager {
    override fun invoke() = NotificationManager()
}
