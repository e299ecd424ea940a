/*
 * Reports through the view model's searchingArticlesStatus whether the issue database holds any
 * article. If the path is set and the file exists, it posts Loading, counts articles with
 * SQLiteTimoneHelper, then posts Success carrying whether that count is positive; otherwise it
 * posts Error.
 */
package it.taldalor.edicola.viewmodels

import it.taldalor.utility.SQLiteTimoneHelper

import java.io.File

import kotlinx.coroutines.CoroutineScope

// Checks whether the issue database contains any article and publishes the result
internal class CheckIssueArticlesTask(
    private val pathDB: String?,
    private val viewModel: IssueReaderViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (pathDB != null && File(pathDB).exists()) {
            viewModel.searchingArticlesStatus.postValue(IssueReaderViewModel.SearchingArticledStatus.Loading)
            val totArticles = SQLiteTimoneHelper.totArticles(pathDB)
            // A count of 0 posts Success(false) rather than Error, so an empty database counts as
            // a finished search.
            viewModel.searchingArticlesStatus.postValue(
                IssueReaderViewModel.SearchingArticledStatus.Success(
                    totArticles > 0
                )
            )
        } else {
            // A null path and a path to a missing file both reach this branch and post the same
            // message.
            viewModel.searchingArticlesStatus.postValue(
                IssueReaderViewModel.SearchingArticledStatus.Error(
                    "PathDB is null"
                )
            )
        }
    }
}
