/*
 * Callback that receives service configuration as a map of string keys to string values.
 */
package it.taldalor.edicola.ui.interfaces

interface OnServiceConfigListenerInterface {
    fun onServiceConfigUpdated(services: Map<String, String>)
}
