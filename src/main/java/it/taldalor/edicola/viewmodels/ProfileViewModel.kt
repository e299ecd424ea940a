/*
 * Holds profile screen state: the last clicked profile button, wrapped in an event, and a click
 * counter starting at zero.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import it.taldalor.edicola.models.view.ProfileButton

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

  /**
   * The initial event holds a null button, so observers receive a value before any click.
   */
  val profileButtonClicked = MutableLiveData(
          ButtonClickedEvent(profileButtonClicked = null)
  )

  data class ButtonClickedEvent(val profileButtonClicked: ProfileButton?)

  val clickCounter = MutableLiveData(0)
}
