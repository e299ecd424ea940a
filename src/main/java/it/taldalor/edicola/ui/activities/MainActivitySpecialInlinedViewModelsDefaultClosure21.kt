/*
 * Supplies CreationExtras through a no-argument function, preferring a caller-given producer over
 * the activity's own extras.
 */
package it.taldalor.edicola.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MainActivitySpecialInlinedViewModelsDefaultClosure21(
    val extrasProducer: (() -> CreationExtras)?, val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // With a null producer, the activity's defaultViewModelCreationExtras is read instead.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
