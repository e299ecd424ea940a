/*
 * Shows the saved favorite articles in a vertical list and opens the tapped one in the article
 * screen. During view setup, the view model is injected through the application component and its
 * favorites LiveData is observed with the view lifecycle. Each resume asks the view model to
 * refresh. The observer replaces the adapter data and switches between the list and the error
 * message, so it reads the binding on every update.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.FragmentFavoritesArticlesBinding
import it.taldalor.edicola.models.mappers.toFlipperFavorite
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.adapters.FavoriteClickListener
import it.taldalor.edicola.ui.adapters.FavoritesArticlesAdapter
import it.taldalor.edicola.ui.views.SimpleDividerItemDecoration
import it.taldalor.edicola.viewmodels.FavoriteArticlesViewModel
import it.taldalor.edicola.viewmodels.FavoriteArticlesViewModel.FavoritesListStatus
import timber.log.Timber

class FavoriteArticlesFragment : Fragment(), FavoriteClickListener {

    private val mViewModel by viewModels<FavoriteArticlesViewModel>()
    private var _binding: FragmentFavoritesArticlesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView. Observing with viewLifecycleOwner
     * means updates only arrive while the binding is set.
     */
    private val mBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFavoritesArticlesBinding.inflate(inflater, container, false)
        return mBinding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the destroyed view hierarchy be released while the fragment
        // instance stays alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()
    }

    private fun setUpViews() {
        (requireActivity().application as DSApplication).appComponent.inject(mViewModel)

        // Starts with an empty list; the observer supplies the rows once results arrive.
        val mAdapter = FavoritesArticlesAdapter(requireContext(), emptyList())
        mAdapter.setOnFavoriteClickListener(this)
        mBinding.favoritesList.adapter = mAdapter
        mBinding.favoritesList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mBinding.favoritesList.addItemDecoration(SimpleDividerItemDecoration(context))

        mViewModel.loadFavoritesList.observe(viewLifecycleOwner, favoritesListObserver)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the article screen, so the list is
        // reloaded each time the fragment comes back.
        mViewModel.refreshList()
    }


    override fun onFavoriteClick(view: View?, position: Int, favoriteArticle: FavoriteArticle?) {
        Timber.i("Clicked on favorite ID = %s", favoriteArticle?.ID ?: "")
        // With a null article, only the click is logged, with an empty ID, and nothing is opened.
        if (favoriteArticle != null) {
            startActivity(
                ArticleActivity.openArticleIntent(
                    requireContext(), toFlipperFavorite(favoriteArticle), "salvati",
                    "", "",
                    favoriteArticle.section
                )
            )
        }
    }

    private var favoritesListObserver: Observer<FavoritesListStatus> =
        Observer { listStatus ->
            if (listStatus is FavoritesListStatus.Success) {

                // An empty success shows the error message in place of the list, while any
                // non-Success status hides both views.
                if (listStatus.results.isNotEmpty()) {
                    // The cast holds because setUpViews installed this adapter type.
                    val adapter = mBinding.favoritesList.adapter as FavoritesArticlesAdapter
                    adapter.setFavorites(listStatus.results)
                    // Redraws every row after the new favorites are set.
                    mBinding.favoritesList.adapter?.notifyDataSetChanged()
                    mBinding.errorMessage.visibility = View.GONE
                    mBinding.favoritesList.visibility = View.VISIBLE

                } else {
                    mBinding.errorMessage.visibility = View.VISIBLE
                    mBinding.favoritesList.visibility = View.GONE
                }
            } else {
                mBinding.errorMessage.visibility = View.GONE
                mBinding.favoritesList.visibility = View.GONE
            }
        }

}
