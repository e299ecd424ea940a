/*
 * Wraps a ComponentActivity as a no-argument function; each invoke reads the activity's
 * viewModelStore at call time, not at construction.
 */
package it.taldalor.edicola.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// Supplies the activity's view model store
class IssueReaderActivitySpecialInlinedViewModelsDefaultClosure2(
    private val thisViewModels: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return thisViewModels.viewModelStore
    }
}
