package it.taldalor.edicola.ui.interfaces

interface OnServiceConfigListenerInterface {
    fun onServiceConfigUpdated(services: MutableMap<String, String>)
}
