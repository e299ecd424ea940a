/*
 * Reads the mobile operator, available network type and device orientation once, at construction,
 * so later changes are not reflected.
 */
package it.taldalor.edicola.utils

import android.app.Application

import it.taldalor.edicola.common.Connectivity
import it.taldalor.utils.Utils

class StatsContextInfo(private val application: Application) {

    val operatorMobile = Utils.getCurrentOperatorMobile(application)
    val connectionStatus = Connectivity.availableNetworkType(application)
    val deviceOrientation = Utils.getOrientation(application)
}
