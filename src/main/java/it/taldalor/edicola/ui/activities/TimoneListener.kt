/*
 * Callback contract for receiving a Timone value, which may be null.
 */
package it.taldalor.edicola.ui.activities

import it.taldalor.flipper.models.Timone

interface TimoneListener {
    fun setTimone(timone: Timone?);
}
