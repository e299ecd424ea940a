/*
 * Keeps the bottom bar's current selection (position, optional parameter and origin tag) as
 * LiveData and counts switches onto web-type buttons. setSelectedButton reads the button type from
 * the configured menu and checks the counter before it replaces the selection, so the comparison
 * is always against the previous button.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.view.BottomMenuItem
import it.taldalor.edicola.ui.views.FragmentsContainerWrapper

class BottomBarViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Starts at position 0 with no parameter, so the first switch to another web button counts.
     */
    val selectedButton: MutableLiveData<SelectedButton> = MutableLiveData(SelectedButton(0, null))
    val clickCounter: MutableLiveData<Int> = MutableLiveData(0)
    var lastOpenedFragment: String? = null

    fun setSelectedButton(position: Int, param: String?, from: String = ""){
        // An index outside the configured menu, or an entry that is not a BottomMenuItem, throws
        // here before any state changes.
        val buttonType = (DSApplication.settings.configBottomMenu.get(position) as BottomMenuItem).type
        // Count only switches to a different button of web type
        if ((selectedButton.value == null || position != selectedButton.value!!.position) && buttonType == FragmentsContainerWrapper.BOTTOM_BUTTON_TYPE_WEB) {
            // postValue is asynchronous, so clickCounter.value is not yet updated when this method
            // returns.
            clickCounter.postValue((clickCounter.value ?: 0) + 1)
        }

        // Assigning .value directly requires the main thread.
        selectedButton.value = SelectedButton(position, param, from)
    }

    data class SelectedButton (val position: Int, val param: String?, val from: String = "")
}
