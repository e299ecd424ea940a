/*
 * Two URL and back-URL pairs: one for setting all cookies, one for unsetting them.
 */
package it.taldalor.edicola.models.local

data class HiddenWebviewVars(val urlSetAllCookies: String,
                             val backurlSetAllCookies: String,
                             val urlUnsetAllCookies: String,
                             val backurlUnsetAllCookies: String,
)
