/*
 * Holds the app id, token, endpoint and mid for Salesforce.
 */
package it.taldalor.edicola.models.local

data class SalesforceConfigVars(val appId: String, val accessToken: String, val endpointUrl: String, val mid: String)
