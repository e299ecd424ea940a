package it.taldalor.edicola.ui.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Builds the [CreationExtras] passed to the ViewModel factory.
 *
 * When an [extrasProducer] is supplied and returns extras, those are used. Otherwise the extras
 * come from the delegated [ViewModelStoreOwner]'s default creation extras when it implements
 * [androidx.lifecycle.HasDefaultViewModelProviderFactory], falling back to empty extras.
 */
class NewsstandFragmentSpecialInlinedViewModelsDefaultClosure4(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
