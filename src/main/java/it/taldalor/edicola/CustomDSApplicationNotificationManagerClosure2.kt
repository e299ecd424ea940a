package it.taldalor.edicola

import it.taldalor.edicola.push.NotificationManager

internal object CustomDSApplicationNotificationManagerClosure2 : () -> NotificationManager {
    override fun invoke() = NotificationManager()
}
