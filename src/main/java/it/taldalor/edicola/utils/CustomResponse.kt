/*
 * Holds a nullable status and message pair.
 */
package it.taldalor.edicola.utils

data class CustomResponse( var status: String?, var message: String?)
