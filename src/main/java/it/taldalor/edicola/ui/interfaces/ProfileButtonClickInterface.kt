/*
 * Click callback for a ProfileButton that returns a Boolean result to its caller.
 */
package it.taldalor.edicola.ui.interfaces

import it.taldalor.edicola.models.view.ProfileButton

interface ProfileButtonClickInterface {
    fun onProfileButtonClicked(button:ProfileButton):Boolean
}
