package it.taldalor.edicola.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/** The device's advertising id, or null where Play services cannot give it. */
suspend fun getAdvIdInfo(context: Context): AdvertisingIdClient.Info? = withContext(Dispatchers.IO) {
    try {
        AdvertisingIdClient.getAdvertisingIdInfo(context)
    } catch (e: Exception) {
        Timber.w(e, "No advertising id")
        null
    }
}
