/*
 * Network callback that writes the current network type into DSApplication.settings.networkType.
 * enable() keeps the application context and registers for the default network, and disable()
 * unregisters. onAvailable and onLost both recompute the type from the current state through
 * Connectivity, not from the Network they are given.
 */
package it.taldalor.edicola.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.Connectivity

/** Keeps the settings' network type up to date while the main screen is in front. */
class ConnectionStateMonitor : ConnectivityManager.NetworkCallback() {

    private var mContext: Context? = null

    fun enable(context: Context) {
        // Only the application context is kept, so the stored context is not tied to the activity
        // that called enable().
        mContext = context.applicationContext
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(this)
    }

    /**
     * disable() must follow an enable() on the same instance, because ConnectivityManager throws
     * IllegalArgumentException for a callback it never registered. mContext stays set afterwards.
     */
    fun disable(context: Context) {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(this)
    }

    override fun onAvailable(network: Network) = update()

    override fun onLost(network: Network) = update()

    private fun update() {
        // Before enable() sets mContext, this does nothing.
        mContext?.let { DSApplication.settings.networkType = Connectivity.availableNetworkType(it) }
    }
}
