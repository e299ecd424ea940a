/*
 * Adapts a ComponentActivity into a zero-argument function that yields its default
 * ViewModelProvider.Factory.
 */
package it.taldalor.edicola.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Supplies the activity's default view model factory
class ArticleActivitySpecialInlinedViewModelsDefaultClosure(
    private val thisViewModels: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // The property is read on every call, so nothing is cached in this object.
        return thisViewModels.defaultViewModelProviderFactory
    }
}
