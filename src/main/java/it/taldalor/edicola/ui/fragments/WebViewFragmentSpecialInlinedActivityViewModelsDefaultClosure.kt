/*
 * Supplies the hosting activity's ViewModelStore, so view models outlive this fragment.
 */
package it.taldalor.edicola.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class WebViewFragmentSpecialInlinedActivityViewModelsDefaultClosure(
    private val fragment: Fragment
) : () -> ViewModelStore {

    /**
     * Throws if the fragment is detached.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
