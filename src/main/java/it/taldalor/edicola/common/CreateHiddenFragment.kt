/*
 * Replaces the fragment tagged "hidden_fragment", which is added without a container view: any
 * existing one is removed in its own transaction, then one built by the factory is added under
 * that tag.
 */
package it.taldalor.edicola.common

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import it.taldalor.edicola.models.local.HiddenAction
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface

fun AppCompatActivity.loadHiddenFragment(hiddenFragmentFactory: HiddenFragmentFactoryInterface?, hiddenAction: HiddenAction?) {
    val oldFragment: Fragment? = supportFragmentManager.findFragmentByTag("hidden_fragment")
    oldFragment?.let {
        supportFragmentManager.beginTransaction()
            .remove(it)
            .commit()
    }

    // If the action, the factory or the built fragment is null, the old fragment is only removed.
    if (hiddenAction != null && hiddenFragmentFactory != null) {
        val hiddenFragment: Fragment? = hiddenFragmentFactory.createHiddenFragment(hiddenAction)
        hiddenFragment?.let {
            supportFragmentManager.beginTransaction()
                .add(it, "hidden_fragment")
                .commit()
        }
    }
}
