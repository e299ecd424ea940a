/*
 * Runs a text search over an SQLite database on the IO dispatcher and reports the outcome through
 * a single LiveData of sealed states. refreshSearch first checks the database path and the text
 * length. It then calls SQLiteTimoneHelper.searchArticles and maps each row to a FavoriteArticle
 * with the current timone. timone is read at search time, so it must be assigned before
 * refreshSearch for the mapper to receive it.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.taldalor.edicola.models.mappers.toFavoriteArticle
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.flipper.models.Timone
import it.taldalor.utility.SQLiteTimoneHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchArticlesViewModel(application: Application): AndroidViewModel (application){
    /**
     * States the UI observes; Idle is also the starting value of searchingArticlesStatus.
     */
    sealed class SearchingArticledStatus {
        object Idle: SearchingArticledStatus()
        object Loading: SearchingArticledStatus()
        object ErrorSearchText: SearchingArticledStatus()
        class Error(val message: String): SearchingArticledStatus()
        class Success(val results: List<FavoriteArticle>): SearchingArticledStatus()
    }

    /**
     * Handed to every mapped result; it may still be null.
     */
    var timone:Timone? = null
    var searchedText: String = ""
    val searchingArticlesStatus = MutableLiveData<SearchingArticledStatus>(SearchingArticledStatus.Idle)

    /**
     * Results are sent with postValue because the work runs off the main thread.
     */
    fun refreshSearch(pathDB: String?, textToSearch: String){
       viewModelScope.launch(Dispatchers.IO){
           if (pathDB!=null) {
               if (textToSearch.isEmpty()) {
                   searchingArticlesStatus.postValue(SearchingArticledStatus.Idle)
               } else if (textToSearch.length in 1..2) {
                   searchingArticlesStatus.postValue(SearchingArticledStatus.ErrorSearchText)
               } else{
                   // Set only when a search actually runs, so it keeps the last text that was
                   // searched.
                   searchedText = textToSearch
                   searchingArticlesStatus.postValue(SearchingArticledStatus.Loading)
                   val updatedArticles =
                       SQLiteTimoneHelper.searchArticles(pathDB, textToSearch).map { it.toFavoriteArticle(timone) }
                   searchingArticlesStatus.postValue(
                       SearchingArticledStatus.Success(updatedArticles)
                   )
               }
           }else{
               // A null path is reported as Error without touching the text.
               searchingArticlesStatus.postValue(SearchingArticledStatus.Error("PathDB is null"))
           }
       }
    }
}
