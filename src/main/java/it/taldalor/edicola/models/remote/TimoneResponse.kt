/*
 * Wraps a TimoneApi that may be null, so a response can carry none.
 */
package it.taldalor.edicola.models.remote

data class TimoneResponse (val timone: TimoneApi?)
