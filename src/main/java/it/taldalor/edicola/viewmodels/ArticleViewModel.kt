/*
 * Keeps the article screen's button states as LiveData that observers watch. Favorite state is
 * read from or toggled through FavoriteArticlesRepository, and the other two states are set
 * directly by the caller.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.repositories.FavoriteArticlesRepository
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.flipper.models.Favorite

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArticleViewModel(application: Application) : AndroidViewModel(application) {

    var article: Favorite? = null
    @Inject
    lateinit var favoriteArticlesRepository: FavoriteArticlesRepository
    @Inject
    lateinit var hydraRepository: HydraRepository
    /**
     * All three start unselected until a check or setter posts a value.
     */
    val textSizeButtonSelected = MutableLiveData<Boolean>(false)
    val textToSpeechButtonSelected = MutableLiveData<Boolean>(false)
    val favoriteButtonSelected = MutableLiveData<Boolean>(false)

    /**
     * The repository lookup runs on the calling thread, and only the result is posted.
     */
    fun checkIsFavorite(favoriteArticle: FavoriteArticle) {
        favoriteButtonSelected.postValue(favoriteArticlesRepository.isFavorite(favoriteArticle))
    }

    /**
     * The toggle runs on the IO dispatcher, and the button shows whatever Boolean the repository
     * returns after toggling.
     */
    fun toggleFavoriteButton(favoriteArticle: FavoriteArticle) {
        viewModelScope.launch(Dispatchers.IO) {
            favoriteButtonSelected.postValue(favoriteArticlesRepository.toggleFavoriteArticle(favoriteArticle))
        }
    }

    fun setTextToSpeechButtonStatus(status: Boolean) {
        textToSpeechButtonSelected.postValue(status)
    }

    fun setTextSizeButtonStatus(status: Boolean) {
        textSizeButtonSelected.postValue(status)
    }

}
