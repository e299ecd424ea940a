/*
 * Refreshes today's newsstand through the repository on the IO dispatcher and reports progress
 * through loadNewsstandTodayResponse. It posts Loading, then Success or Error. Both results carry
 * the caller's pagerPosition and args back unchanged.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import it.taldalor.edicola.repositories.HydraRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivityViewModel (application: Application) : AndroidViewModel(application){
    sealed class NewsstandTodayStatus {
        object Idle : NewsstandTodayStatus()
        object Loading: NewsstandTodayStatus()
        class Success(val pagerPosition: Int, val args: Bundle?): NewsstandTodayStatus()
        class Error(val pagerPosition: Int, val args: Bundle?): NewsstandTodayStatus()
    }
    /**
     * This field is injected after construction and must be set before loadNewsstandToday runs its
     * coroutine.
     */
    @Inject
    lateinit var hydraRepository: HydraRepository

    val loadNewsstandTodayResponse = MutableLiveData<NewsstandTodayStatus>()
    fun loadNewsstandToday(
        pagerPosition: Int,
        args: Bundle?
    ) {
        // Loading is posted before the coroutine starts, so observers see it ahead of any result.
        loadNewsstandTodayResponse.postValue(NewsstandTodayStatus.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = hydraRepository.getNewsstandToday(refresh = true)
                // A response without a newsstand counts as a failure, the same as an exception.
                if (response.newsstand != null) {
                    loadNewsstandTodayResponse.postValue(NewsstandTodayStatus.Success(pagerPosition, args))
                } else {
                    loadNewsstandTodayResponse.postValue(NewsstandTodayStatus.Error(pagerPosition, args))
                }
            } catch (e: Exception) {
                loadNewsstandTodayResponse.postValue(NewsstandTodayStatus.Error(pagerPosition, args))
            }
        }
    }
}
