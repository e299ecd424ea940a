/*
 * Holds one parsed deep link's schema, action, type and parameter values.
 */
package it.taldalor.dshdeeplinkmanager

data class DSHDeepLink(
    val schema: String,
    val action: String,
    val type: String,
    val params: Map<String, Any?>
)
