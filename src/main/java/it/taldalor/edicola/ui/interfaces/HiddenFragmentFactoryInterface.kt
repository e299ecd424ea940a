/*
 * Supplies optional HiddenAction values for login and logout and a Boolean for whether login must
 * run on resume. It also builds a Fragment for a given HiddenAction.
 */
package it.taldalor.edicola.ui.interfaces

import androidx.fragment.app.Fragment
import it.taldalor.edicola.models.local.HiddenAction

interface HiddenFragmentFactoryInterface {
    fun getOnLoginHiddenAction():HiddenAction?
    fun getOnLogoutHiddenAction():HiddenAction?
    fun mustCallLoginOnResume():Boolean
    fun createHiddenFragment(action: HiddenAction):Fragment
}
