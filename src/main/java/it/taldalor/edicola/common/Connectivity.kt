/*
 * Labels the active network by its transport, read from the system connectivity service.
 */
package it.taldalor.edicola.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object Connectivity {

    fun availableNetworkType(context: Context): String {
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .run {
                this.activeNetwork?.let {
                    this.getNetworkCapabilities(it)
                }?.run {
                    // Checks run in order, so Wi-Fi plus cellular gives "wifi". Ethernet also
                    // gives "wifi" and Bluetooth an empty string. No active network, no
                    // capabilities or any other transport gives "offline".
                    when {
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "3g"
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "wifi"
                        hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> ""
                        else -> "offline"
                    }
                } ?: "offline"
            }
    }
}
