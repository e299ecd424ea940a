/*
 * Callback that receives whether every consent is given.
 */
package it.taldalor.edicola.utils

interface OnConsentsChangedListener {
    fun handleConsents(allConsentsGiven: Boolean)
}
