/*
 * Shows a search screen for articles: the Timone and Page extras from the launching intent give
 * the SQLite path that every search runs against. Typing in the search field is debounced and
 * passed to the view model's refreshSearch, and the view model reports back through a LiveData
 * status. That status drives the progress bar, the error and empty labels, and the adapter's list.
 * Tapping a result opens ArticleActivity and logs a stats action. onCreate hands the Timone to the
 * view model before the text watcher is attached, so no search can start without it.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.hideSystemUI
import it.taldalor.edicola.databinding.ActivitySearchArticlesBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.mappers.toFavorite
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.ui.adapters.FavoriteClickListener
import it.taldalor.edicola.ui.adapters.SearchArticlesAdapter
import it.taldalor.edicola.ui.views.SimpleDividerItemDecoration
import it.taldalor.edicola.viewmodels.SearchArticlesViewModel
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Timone
import it.taldalor.utils.Utils
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask

class SearchArticlesActivity : AppCompatActivity(), FavoriteClickListener {
    private var mPage: Page? = null
    private var mTimone: Timone? = null
    private val mViewModel: SearchArticlesViewModel by viewModels()
    private lateinit var mBinding: ActivitySearchArticlesBinding
    /**
     * Stays null when the intent has no Timone extra; it is still passed unchanged to every
     * refreshSearch call.
     */
    internal var mPathDB: String? = null

    private val toolbarBtnsOnclick = View.OnClickListener { view ->
        when (view.id) {
            R.id.btn_back ->
                finish()
        }
    }

    private val btnsOnclick = View.OnClickListener { view ->
        when (view.id) {
            R.id.cancel_search_button ->
                mBinding.searchText.text.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as DSApplication).appComponent.inject(mViewModel)

        intent?.let {
            // The extras are read as nullable casts, so a missing extra leaves the field null
            // instead of throwing.
            mTimone = it.getSerializableExtra(ARG_TIMONE) as Timone?
            mPage = it.getSerializableExtra(ARG_PAGE) as Page?
            mPathDB = mTimone?.getPathSQLite(this)
        }

        mViewModel.timone = mTimone

        // Orientation is locked to portrait only on screens that Utils reports as normal; other
        // screens keep rotating.
        if (Utils.isNormalScreen(this))
            Utils.lockOrientationPortrait(this)

        mBinding = ActivitySearchArticlesBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        DSApplication.statsHandler?.trackAction(
            "apertura_ricerca",
            statsParamsMap()
        )

        mBinding.cancelSearchButton.setOnClickListener(btnsOnclick)

        mBinding.appBarSearch.btnBack.setOnClickListener(toolbarBtnsOnclick)

        mBinding.searchText.addTextChangedListener(object : TextWatcher {
            // There is one Timer per watcher, replaced on every edit so that only the latest
            // pending search survives.
            private var timer: Timer = Timer()
            private val DELAY = 300L

            // Debounce: the search runs only once typing has paused for DELAY ms
            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                // A cancelled java.util.Timer cannot schedule again, so a fresh one is created
                // after each cancel.
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // This runs on the Timer's background thread, not the main thread. The
                        // Editable is read when the task fires, so typing "abc" within 300 ms
                        // cancels the first two tasks and sends one search for "abc".
                        mViewModel.refreshSearch(mPathDB, s.toString())
                    }

                }, DELAY)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing through the cancel button lands here with empty text, which hides the
                // button; afterTextChanged still schedules a search for the empty string.
                mBinding.cancelSearchButton.visibility = when {
                    s.isEmpty() -> View.GONE
                    else -> View.VISIBLE
                }
            }
        })
        mBinding.searchText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus)
                // The keyboard is hidden as soon as the search field loses focus.
                hideKeyboard(v!!)
        }

        // The list starts empty; only the status observer replaces its contents.
        val searchArticlesAdapter = SearchArticlesAdapter(this, emptyList())
        searchArticlesAdapter.setOnFavoriteClickListener(this)

        mBinding.searchRecycler.adapter = searchArticlesAdapter

        mBinding.searchRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mBinding.searchRecycler.addItemDecoration(
            SimpleDividerItemDecoration(
                this
            )
        )

        // The observer is tied to this activity's lifecycle and gets updates only while the
        // activity is started.
        mViewModel.searchingArticlesStatus.observe(this, mSearchArticlesObserver)

        // The keyboard is shown only if the root view accepts focus. Focus then moves to the
        // search field so typing goes there.
        showSoftKeyboard(mBinding.root)

        mBinding.searchText.requestFocus()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            // Immersive system UI is applied again each time the window regains focus.
            hideSystemUI(window)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * A null article is ignored. Otherwise the converted favorite, its section and the current
     * search text go to ArticleActivity with layout "edicola" and source "app_ricerca", and the
     * same values are logged.
     */
    override fun onFavoriteClick(view: View?, position: Int, favoriteArticle: FavoriteArticle?) {
        favoriteArticle?.let {
            val searchedText = mViewModel.searchedText
            val favorite = toFavorite(it)
            val section = toFavorite(it).getSection()
            startActivity(
                ArticleActivity.openArticleIntent(
                    this@SearchArticlesActivity,
                    favorite,
                    "edicola",
                    searchedText,
                    "app_ricerca",
                    section!!
                )
            )

            DSApplication.statsHandler?.trackAction(
                "ricerca_articolo",
                statsParamsMap(
                    layout = "edicola",
                    timone = mTimone,
                    searchedText = mViewModel.searchedText,
                    source = "app_ricerca"
                )
            )
        }
    }

    private fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT asks for the keyboard as a non-explicit request.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Property initializers run at construction, so this observer exists before onCreate registers
     * it. Both labels are hidden first, then each state shows only what it needs: Success with no
     * results shows the empty label, Error only stops the progress bar and keeps the old list, and
     * Idle clears the list.
     */
    private val mSearchArticlesObserver =
        Observer { searchingArticledStatus: SearchArticlesViewModel.SearchingArticledStatus ->
            Timber.i("Search status results  %s", searchingArticledStatus)
            mBinding.searchErrorMessage.visibility = View.GONE
            mBinding.noItemsLabel.visibility = View.GONE
            when (searchingArticledStatus) {
                is SearchArticlesViewModel.SearchingArticledStatus.Success -> {
                    mBinding.progressBar.visibility = View.GONE
                    mBinding.noItemsLabel.visibility =
                        if (searchingArticledStatus.results.isNotEmpty()) View.GONE
                        else View.VISIBLE
                    (mBinding.searchRecycler.adapter as SearchArticlesAdapter).setFavorites(
                        searchingArticledStatus.results
                    )
                }
                is SearchArticlesViewModel.SearchingArticledStatus.ErrorSearchText -> {
                    mBinding.progressBar.visibility = View.GONE
                    mBinding.searchErrorMessage.text =
                        resources.getString(R.string.search_phrase_too_short)
                    mBinding.searchErrorMessage.visibility = View.VISIBLE
                }
                is SearchArticlesViewModel.SearchingArticledStatus.Error ->
                    mBinding.progressBar.visibility = View.GONE
                is SearchArticlesViewModel.SearchingArticledStatus.Loading ->
                    mBinding.progressBar.visibility = View.VISIBLE
                is SearchArticlesViewModel.SearchingArticledStatus.Idle -> {
                    (mBinding.searchRecycler.adapter as SearchArticlesAdapter).setFavorites(
                        emptyList()
                    )
                    mBinding.progressBar.visibility = View.GONE
                    mBinding.noItemsLabel.visibility = View.GONE
                }
            }
        }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onPause() {
        // The keyboard is dismissed before pausing so it does not stay up over the next screen.
        hideKeyboard(mBinding.root)
        super.onPause()
    }

    companion object {
        /**
         * Both keys are read with getSerializableExtra, so callers must put Serializable values
         * under them.
         */
        const val ARG_PAGE = "ARG_PAGE"
        const val ARG_TIMONE = "ARG_TIMONE"
    }

}
