/*
 * Loads every stored favorite article and publishes the list through loadFavoritesList.
 * refreshList posts Loading at once, then fetches the list on the IO dispatcher and posts Success
 * with it.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.repositories.FavoriteArticlesRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavoriteArticlesViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var favoriteArticlesRepository: FavoriteArticlesRepository

    sealed class FavoritesListStatus {
        object Idle : FavoritesListStatus()
        object Loading : FavoritesListStatus()
        class Success(val results: List<FavoriteArticle>) : FavoritesListStatus()
        object Error : FavoritesListStatus()
    }

    val loadFavoritesList = MutableLiveData<FavoritesListStatus>(FavoritesListStatus.Idle)

    /**
     * Each call starts a new fetch. When calls overlap, the Success posted last is what observers
     * end with.
     */
    fun refreshList() {
        loadFavoritesList.postValue(FavoritesListStatus.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            val listFavoriteArticles = favoriteArticlesRepository.getAllFavoriteArticles()
            loadFavoritesList.postValue(FavoritesListStatus.Success(listFavoriteArticles))
        }
    }

}
