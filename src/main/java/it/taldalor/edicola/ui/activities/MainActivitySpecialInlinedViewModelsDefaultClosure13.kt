/*
 * Wraps an activity as a no-argument function that yields its default ViewModel factory.
 */
package it.taldalor.edicola.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivitySpecialInlinedViewModelsDefaultClosure13(val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The factory is read from the activity on every call, not cached here.
        return activity.defaultViewModelProviderFactory
    }
}
