/*
 * Holds the three settings a Parse client is configured with.
 */
package it.taldalor.edicola.models.local

data class ParseConfigVars(val applicationId: String, val clientKey: String, val serverUrl: String)
