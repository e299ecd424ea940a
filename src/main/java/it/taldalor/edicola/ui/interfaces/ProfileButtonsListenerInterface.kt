/*
 * Callback that receives the updated list of ProfileButton items.
 */
package it.taldalor.edicola.ui.interfaces

import it.taldalor.edicola.models.view.ProfileButton

interface ProfileButtonsListenerInterface {
    fun onProfileButtonsUpdated(data: List<ProfileButton>)
}
