/*
 * Lifecycle states, with STARTING and STOPPING as transitions between STARTED and STOPPED.
 */
package it.taldalor.edicola.models.local

enum class AppsFlyerStatus {
    STARTING, STARTED, STOPPING, STOPPED
}
