/*
 * Holds the optional fields of one incoming push notification.
 */
package it.taldalor.edicola.models.local

data class Push(val img: String?, val alert: String?, val title: String?, val category: String?, val u: String?)
