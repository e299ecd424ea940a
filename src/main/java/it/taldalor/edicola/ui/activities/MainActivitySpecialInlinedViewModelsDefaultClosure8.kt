/*
 * Exposes an activity's ViewModelStore through a no-argument function, reading it from the
 * activity on every call.
 */
package it.taldalor.edicola.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivitySpecialInlinedViewModelsDefaultClosure8(val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
