/*
 * Exposes the side navigation menu, loaded once from HydraRepository and converted to SideNavItem
 * entries on the IO dispatcher.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import it.taldalor.edicola.models.mappers.toSideNavItemList
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.edicola.repositories.HydraRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class SideNavViewModel (application: Application): AndroidViewModel(application){
    @Inject
    lateinit var hydraRepository: HydraRepository

    /**
     * The builder runs when menu first gets an active observer, so hydraRepository must be
     * injected by then or the lateinit access throws.
     */
    val menu: LiveData<List<SideNavItem>> = liveData(Dispatchers.IO) {
        emit(hydraRepository.getMenu().toSideNavItemList())
    }
}
