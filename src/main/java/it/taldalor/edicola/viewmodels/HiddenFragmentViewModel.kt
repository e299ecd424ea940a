/*
 * Runs one check after auto-login and reports its result. checkHiddenFragmentToStart registers
 * this object with the shared profile handler. When auto-login ends logged in, it fires a one-shot
 * doCreateHiddenFragment event. When it ends not logged in, hiddenActionStatus moves to ENDED with
 * an empty action name. When auto-login fails, the error text goes to loginErrorMessage.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.SingleLiveEvent
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface

import java.util.HashMap

class HiddenFragmentViewModel(application: Application) : AndroidViewModel(application), ProfileEventsListenerInterface {

  val hiddenActionStatus = MutableLiveData<HiddenActionStatus>(HiddenActionStatus.IDLE)
  val doCreateHiddenFragment = SingleLiveEvent<Boolean>()
  val loginErrorMessage = MutableLiveData<String>("")

  /**
   * If DSApplication.profileHandler is null, nothing registers and no callback will arrive.
   */
  fun checkHiddenFragmentToStart() {
    DSApplication.profileHandler?.addProfileEventsListener(this)
  }

  /**
   * The event is posted before unregistering, so one successful login yields one creation request.
   */
  private fun startCreatingHiddenFragment() {
    doCreateHiddenFragment.postValue(true)
    DSApplication.profileHandler?.removeProfileEventsListener(this)
  }

  override fun onAutoLoginEnded(logged: Boolean) {
    if (logged) {
      startCreatingHiddenFragment()
    } else {
      hiddenActionStatus.postValue(HiddenActionStatus.ENDED(""))
    }
  }

  override fun onAutoLoginError(error: String) {
    loginErrorMessage.postValue(error)
    DSApplication.profileHandler?.removeProfileEventsListener(this)
  }

  //not useful here
  override fun onUserLoginStatusChanged(logged: Boolean) {}
  override fun onUserDataReceived(userData: HashMap<String, String>) {}
  override fun onLoginError(error: String) {}

  /**
   * ENDED carries an action name; the other states are singletons.
   */
  sealed class HiddenActionStatus {
    object IDLE : HiddenActionStatus()
    object LOADING : HiddenActionStatus()
    class ENDED(val actionName: String) : HiddenActionStatus()
    object ENDED_WITH_ERROR : HiddenActionStatus()
  }
}
