/*
 * Displays an issue in a page flipper, drives its download through IssueReaderViewModel, and
 * reports reading, bookmark, zoom and pan events to the stats handler. onCreate parses the issue
 * from the intent JSON, restores the Timone and pager item after recreation, and subscribes to the
 * view model's LiveData. onResume either starts the download or rebuilds the pager from a Timone
 * it already holds; otherwise the Timone observer builds the pager once the download delivers one.
 * Page-change callbacks keep the counter, arrows, thumbnails and bookmark icon in step and count
 * scrolls for interstitials. Render, zoom and pan callbacks send rectangles and article geometries
 * from IO coroutines.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.common.openChromeCustomTab
import it.taldalor.edicola.common.openExternalBrowser
import it.taldalor.edicola.common.openMainWebView
import it.taldalor.edicola.common.showAlert
import it.taldalor.edicola.databinding.ActivityIssueReaderBinding
import it.taldalor.edicola.models.local.GeometryData
import it.taldalor.edicola.models.local.GeometryEssential
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.local.toGeometryEssential
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.mappers.toFavoriteArticle
import it.taldalor.edicola.models.mappers.toFlipperBookmark
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.SQLiteHelper
import it.taldalor.edicola.utils.ThreadExceptionHandler
import it.taldalor.edicola.viewmodels.IssueReaderViewModel
import it.taldalor.flipper.enrichments.EGallery
import it.taldalor.flipper.enrichments.ELink
import it.taldalor.flipper.enrichments.EVideo
import it.taldalor.flipper.models.Bookmark
import it.taldalor.flipper.models.Favorite
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Section
import it.taldalor.flipper.models.Timone
import it.taldalor.flipper.models.enrichments.Enrichment
import it.taldalor.flipper.models.geometry.GeometryElement
import it.taldalor.flipper.pager.FlipperAdapter
import it.taldalor.flipper.pager.FlipperSurface
import it.taldalor.flipper.pager.IFlipperSurfaceClickListener
import it.taldalor.flipper.pager.IFlipperSurfacePageRenderedListener
import it.taldalor.flipper.pager.IFlipperSurfacePanListener
import it.taldalor.flipper.pager.IFlipperSurfaceZoomListener
import it.taldalor.flipper.thumbnail.IThumbnailEvents
import it.taldalor.flipper.thumbnail.ThumbnailContainer
import it.taldalor.utils.AnimationUtils
import it.taldalor.utility.SQLiteTimoneHelper
import it.taldalor.utils.Utils
import java.io.Serializable
import java.net.URLDecoder
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Listens to pager page changes, thumbnail and section taps, and the flipper surfaces' click,
 * zoom, pan and page-rendered events; each of these callbacks is implemented below.
 */
class IssueReaderActivity : AppCompatActivity(), ViewPager.OnPageChangeListener,
    IThumbnailEvents,
    IFlipperSurfaceClickListener, IFlipperSurfaceZoomListener, IFlipperSurfacePanListener,
    IFlipperSurfacePageRenderedListener{

    /**
     * Time of the last trackAction call that was accepted; calls arriving less than
     * trackActionDelay after it are dropped.
     */
    private var lastTrackActionTime: Long = 0L
    private val trackActionDelay = 250L // millisecondi
    private lateinit var mBinding: ActivityIssueReaderBinding

    /**
     * Built in initPager; stays null until a Timone exists, so every reader of it falls back to
     * position 0.
     */
    private var mAdapterFlipper: FlipperAdapter? = null
    private var mTimone: Timone? = null
    private var mThumbnailContainer: ThumbnailContainer? = null
    /**
     * Pager item index, not a page number: restored from saved state, overwritten by a bookmark in
     * initPager, and updated when scrolling settles. In landscape one item can hold two pages.
     */
    private var mCurrentPosition: Int = 0
    /**
     * Orientation captured in onCreate; it is saved with the item index so a recreation in the
     * other orientation can convert the index.
     */
    private var mOrientation: Int = 0
    /**
     * The single bookmark of this issue; toggleBookmark replaces or clears it.
     */
    private var mBookmark: Bookmark? = null
    private var mCompactViewIssue: CompactViewIssue? = null
    /**
     * Last position seen by onPageSelected; a scroll is counted only when the position differs
     * from it.
     */
    var lastPageSelected: Int = 0
    private val mViewModel: IssueReaderViewModel by viewModels()
    /**
     * Taken lazily from the application's component; while it is null no banners are built or
     * destroyed.
     */
    private val mAdvManager: AdvManager? by lazy { (application as DSApplication).appComponent.provideAdvManager() }
    /**
     * Makes the download-start event go out once per mViewModel.start; it is reset just before
     * each start.
     */
    private var startDownloadTrackingFlag = false
    /**
     * Origin passed in the intent, attached to the stats events.
     */
    private var mFrom: String = ""
    /**
     * Referrer set by thumbnail or section taps; cleared after the next accepted zoom or pan.
     */
    private var mTrackRef: String = ""
    /**
     * Section chosen in the index; when non-empty it replaces the page's own section in stats
     * until trackAction clears it.
     */
    private var mCategoryTerm: String = ""
    /**
     * Real page position waiting for its page-open event; set in onPageSelected and matched in
     * onPageCompleted.
     */
    private var mPageToTrack: Int? = null

    /**
     * Rectangles reported by onPageCompleted, keyed by real page position; index 0 is the first
     * page, index 1 the facing page when two are shown.
     */
    private val mPageRectsMap = mutableMapOf<Int, Array<Rect>>()


    /**
     * Null values are ignored; a Timone is handed to the static listener, then the pager is built
     * and the start loader hidden.
     */
    private val mTimoneReadyObserver = Observer<Timone?> {
        if (it != null) {
            Timber.i("Timone ready %s", it)
            timoneListener?.setTimone(it)
            Timber.i("TIMONE FILLED WITH GEOMETRIES")
            initPager(it)
            setStartLoaderVisibility(false)
        }
    }

    /**
     * Only a true value hides the progress container.
     */
    private val mIssueDownloadedObserver = Observer<Boolean> {
        if (it != null && it) {
            setProgressVisibility(false)
        }
    }

    /**
     * Maps each download status to the start loader, progress bar and cover image; statuses not
     * listed do nothing.
     */
    private val mWorkerObserver = Observer<IssueReaderViewModel.Status> {
        Timber.i("Worker status = %s", it)
        when (it) {
            is IssueReaderViewModel.Status.DownloadingTimone -> {
                Timber.i("Downloading Timone")
                setStartLoaderVisibility(true)
                setProgressVisibility(false)
            }
            is IssueReaderViewModel.Status.CoverCompleted -> {
                Timber.i("Cover completed")
                setCoverImg(it.imageCover)
                updateProgressStatus(it.progress, it.maxProgress)
            }
            is IssueReaderViewModel.Status.HideStartLoader -> {
                setStartLoaderVisibility(false)
            }
            is IssueReaderViewModel.Status.ShowProgress -> {
                Timber.i("Show progress bar")
                setProgressVisibility(true)
            }
            is IssueReaderViewModel.Status.PageProgress -> {
                // Only labels starting with DOWNLOAD_PAGE_LABEL_PREFIX count as a page download,
                // and trackStartDownload sends its event just once per start.
                if (it.label.startsWith(DOWNLOAD_PAGE_LABEL_PREFIX)) {
                    trackStartDownload()
                }
                Timber.i("Page progress %s", it.progress)
                updateProgressStatus(it.progress, it.maxProgress)
            }
            is IssueReaderViewModel.Status.Ended -> {
                Timber.i("Downloading Issue ENDED")
                setProgressVisibility(false)
            }
            is IssueReaderViewModel.Status.EndedWithError -> {
                Timber.e("Downloading Issue ENDED WITH ERROR")
                val msg = resources.getString(R.string.error_downloading_data)
                showAlert("", msg, true)
            }
            else -> {}
        }
    }

    /**
     * The interstitial's own prev/next buttons only dismiss the ad; the main arrows move one item
     * with smooth scrolling. ViewPager clamps out-of-range indexes, so -1 on the first item stays
     * put.
     */
    private val btnPrevNextOnclick = View.OnClickListener { view ->
        AnimationUtils.fadeIn(view)
        if (view.getId() == R.id.btn_prev_page_interstitial || view.getId() == R.id.btn_next_page_interstitial) {
            closeInterstitial()
        } else {
            var v = +1
            if (view.getId() == R.id.btn_prev_page) {
                v = -1
            }

            val pagerFlipper = mBinding.pagerFlipper
            pagerFlipper.setCurrentItem(pagerFlipper.currentItem + v, true)
        }
    }

    private val btnIntestitialOnclick = View.OnClickListener { v ->
        if (v.id == R.id.btn_close) {
            closeInterstitial()
        }
    }

    /**
     * One handler for the four toolbar buttons, dispatched on view id.
     */
    private val toolbarBtnsOnclick = View.OnClickListener { v ->

        if (v.id == R.id.btn_back) {
            // Stops the view model task before the activity finishes.
            mViewModel.stopTask()
            finish()
        } else if (v.id == R.id.btn_thumb) {
            val timone = mTimone
            if (timone != null) {
                val thumbnailContainer = mThumbnailContainer
                if (thumbnailContainer != null) {
                    val adapter = mAdapterFlipper
                    var currentPosition = 0
                    if (adapter != null) {
                        // Thumbnails work with real page positions, not pager items, so the item
                        // index is converted through the adapter.
                        currentPosition = adapter.getRealPosition(mBinding.pagerFlipper.currentItem)
                    }
                    thumbnailContainer.toggleThumbnail(currentPosition)
                }
            }
        } else if (v.id == R.id.btn_bookmark) {
            Timber.i("Bookmark clicked")

            val timone = mTimone
            if (timone != null) {
                Timber.i("Timone NOT NULL")

                // Returns the new bookmark, or null when the current page was already bookmarked
                // and has just been removed; the open event is tracked only in the first case.
                val bookmark = toggleBookmark(timone, mBookmark)
                if (bookmark != null) {
                    DSApplication.statsHandler?.trackAction(
                        "apertura_segnalibro",
                        statsParamsMap(mFrom)
                    )

                }

                // The view model, the adapter, each visible surface and mBookmark all receive the
                // same value so they agree on the current bookmark.
                mViewModel.notifiyBookmarkToggled(bookmark)
                val adapter = mAdapterFlipper
                if (adapter != null) {
                    adapter.setBookmark(bookmark)
                }

                notifyBookmarkChange(bookmark)
                mBookmark = bookmark
            } else {
                Timber.e("Timone IS NULL")
            }
        } else if (v.id == R.id.btn_search) {
            val timone = mTimone
            val adapter = mAdapterFlipper
            if (timone != null && adapter != null) {
                val intent = Intent(this, SearchArticlesActivity::class.java)
                // The page at the real position goes along with the Timone so the search screen
                // knows where the reader is.
                val page = timone.getPage(adapter.getRealPosition(mBinding.pagerFlipper.currentItem))
                intent.putExtra(ARG_TIMONE, timone as Serializable)
                intent.putExtra("ARG_PAGE", page as Serializable?)
                this.startActivity(intent)
            }
        }
    }

    /**
     * Swaps the thumbnail toolbar icon between its selected and normal drawables.
     */
    private val mThumbnailsButtonStatus = Observer<Boolean> {
        mBinding.appBarIssueReader.btnThumb.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (it) R.drawable.ic_issue_reader_toolbar_thumb_selected else R.drawable.ic_issue_reader_toolbar_thumb
            )
        )
    }

    /**
     * The wrapper's content is not read; any change re-evaluates the icon from mBookmark and
     * mCurrentPosition.
     */
    private val mBookmarkObserver = Observer<IssueReaderViewModel.BookmarkWrapper> {
        checkBookmarkIcon(mBookmark)
    }

    /**
     * The search button is shown only after a successful search that found articles; other
     * statuses leave it as it is.
     */
    private val mArticlesFoundObserver = Observer<IssueReaderViewModel.SearchingArticledStatus> {
        if (it is IssueReaderViewModel.SearchingArticledStatus.Success) {
            mBinding.appBarIssueReader.btnSearch.visibility =
                if (it.found) View.VISIBLE else View.GONE
        }
    }

    /**
     * A loaded interstitial view is placed in the overlay and shown; failures and data are only
     * logged.
     */
    private val interstitialLoadListener = object : BannerAdvLoadListenerInterface {

        override fun onAdLoaded(adv: BannerAdvInterface, view: View) {
            Timber.i("ADV LOADED")
            bannerInterstitialLoadSuccess(view)
        }

        override fun onAdFailed(adv: BannerAdvInterface, error: String) {
            Timber.i("ADV INTERSTITIAL FAILED")
        }

        override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) {
            Timber.i("ADV INTERSTITIAL DATA RECEIVED")
        }

    }

    /**
     * The loaded expandable banner is added to advBottom and made visible.
     */
    private val expandableLoadListener = object : BannerAdvLoadListenerInterface {

        override fun onAdLoaded(adv: BannerAdvInterface, view: View) {
            Timber.i("ADV EXPANDABLE LOADED")
            mBinding.advBottom.addView(view)
            mBinding.advBottom.visibility = View.VISIBLE
        }

        override fun onAdFailed(adv: BannerAdvInterface, error: String) {
            Timber.e("ADV EXPANDABLE FAILED TO LOAD")
        }

        override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) {
        }

    }

    companion object {
        const val ARGUMENT_KEY_COMPACT_ISSUE = "compact_issue"
        const val ARG_TIMONE = "ARG_TIMONE"
        const val ARG_ORIENTATION = "ARG_ORIENTATION"
        const val ARG_CURRENT_POSITION = "ARG_CURRENT_POSITION"
        const val ARG_THUMBNAIL_OPEN = "ARG_THUMBNAIL_OPEN"
        const val SCROLLED_PAGES_KEY = "SCROLLED_PAGES"
        const val ARGUMENT_KEY_FROM = "from"
        const val DOWNLOAD_PAGE_LABEL_PREFIX = "pdf downloaded for page"

        /**
         * Static hook shared by all instances; it receives the Timone on resume and when one is
         * ready, and null once the activity finishes for good. Registering replaces any previous
         * listener.
         */
        var timoneListener: TimoneListener? = null
        fun registerTimoneListener(listener: TimoneListener) {
            this.timoneListener = listener
        }

        /**
         * Converts the full issue to its compact form before building the intent.
         */
        fun makeShowIssueIntent(context: Context?, issue: ViewIssue, from: String): Intent {
            return makeShowIssueIntent(context, toCompactViewIssue(issue), from)
        }

        /**
         * The compact issue travels as a Gson JSON string under ARGUMENT_KEY_COMPACT_ISSUE;
         * onCreate parses it back into the same class.
         */
        fun makeShowIssueIntent(context: Context?, compactViewIssue: CompactViewIssue, from: String): Intent {
            val intent = Intent(context, IssueReaderActivity::class.java)
            intent.putExtra(
                ARGUMENT_KEY_COMPACT_ISSUE,
                Gson().toJson(compactViewIssue)
            )
            intent.putExtra(ARGUMENT_KEY_FROM, from)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installs ThreadExceptionHandler as the default handler for uncaught exceptions on every
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(ThreadExceptionHandler(this))

        (this.application as DSApplication).appComponent.inject(this.mViewModel)
        mOrientation = resources.configuration.orientation
        mBinding = ActivityIssueReaderBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        val extras = intent?.extras
        val compactIssueJson = extras?.getString(ARGUMENT_KEY_COMPACT_ISSUE) ?: ""
        mFrom = extras?.getString(ARGUMENT_KEY_FROM) ?: ""

        // An empty or missing extra leaves mCompactViewIssue null, and then onResume starts no
        // download.
        if (compactIssueJson != "") {
            val gson = Gson()
            mCompactViewIssue = gson.fromJson(compactIssueJson, CompactViewIssue::class.java)
        }

        // Arrows start hidden; refreshButtons shows them from the pager position.
        mBinding.btnNextPage.visibility = View.INVISIBLE
        mBinding.btnPrevPage.visibility = View.INVISIBLE
        mBinding.advInterstitial.btnClose.setOnClickListener(btnIntestitialOnclick)
        mBinding.btnNextPage.setOnClickListener(btnPrevNextOnclick)
        mBinding.btnPrevPage.setOnClickListener(btnPrevNextOnclick)
        mBinding.appBarIssueReader.btnSearch.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarIssueReader.btnThumb.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarIssueReader.btnBack.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarIssueReader.btnBookmark.setOnClickListener(toolbarBtnsOnclick)

        // After recreation the saved item index is converted when orientation changed, e.g.
        // portrait item 5 becomes landscape item 3; the Timone is restored so onResume can rebuild
        // the pager without downloading.
        if (savedInstanceState != null) {
            val orientation = savedInstanceState.getInt(ARG_ORIENTATION)
            mCurrentPosition = savedInstanceState.getInt(ARG_CURRENT_POSITION, 0)

            if (orientation != mOrientation) {
                Timber.i("ORIENTATION CHANGE - POSITION: $mCurrentPosition")
                mCurrentPosition = convertPosition(mCurrentPosition, mOrientation)
                Timber.i("ORIENTATION CHANGE - NEW POSITION: $mCurrentPosition")

            }

            mTimone = savedInstanceState.getSerializable(ARG_TIMONE) as Timone?
        }

        mViewModel.thumbnailsButtonStatus.observe(this, mThumbnailsButtonStatus)
        mViewModel.bookmarkWrapped.observe(this, mBookmarkObserver)
        mViewModel.searchingArticlesStatus.observe(this, mArticlesFoundObserver)
        mViewModel.timoneLive.observe(this, mTimoneReadyObserver)
        mViewModel.status.observe(this, mWorkerObserver)
        mViewModel.issueDownloaded.observe(this, mIssueDownloadedObserver)
        // The container drives both the thumbnail and section lists; sections follow the
        // isIssueReaderCategoriesEnabled setting.
        mThumbnailContainer = ThumbnailContainer(
            this,
            mBinding.thumbnailsRecyclerview,
            mBinding.sectionsRecyclerview,
            DSApplication.settings.isIssueReaderCategoriesEnabled
        )
        mThumbnailContainer!!.setThumbnailEvents(this)
        // Receives null here when nothing was restored; initPager sets the Timone again once it
        // exists.
        mThumbnailContainer!!.setTimone(mTimone)

        // Interstitial
        var servicesMap = DSApplication.settings.servicesConfigMap
        if (servicesMap != null) {
            val banner = getInterstitialBanner(servicesMap, mCompactViewIssue?.edition)
            if ((DSApplication.privacyHandler?.isPrivacyConsentGiven() == true) && banner != null) {
                banner.load()
            }
        }

        // The expandable bottom banner is requested only on screens Utils does not count as
        // normal.
        if (!Utils.isNormalScreen(this)) {
            mBinding.advBottom.visibility = View.VISIBLE
            servicesMap = DSApplication.settings.servicesConfigMap
            if (servicesMap != null) {
                val banner = getBottomBanner(servicesMap, mCompactViewIssue?.edition)
                if ((DSApplication.privacyHandler?.isPrivacyConsentGiven() == true) && banner != null) {
                    banner.load()
                }
            }
        }
    }

    override fun onResume() {

        // Runs before the null check below, so the listener can receive null while the download is
        // still pending.
        timoneListener?.setTimone(mTimone)

        super.onResume()
        // Without a Timone the download starts unless already running, and the Timone observer
        // builds the pager later. With a Timone the pager is rebuilt directly, which also re-adds
        // the page listener removed in onPause.
        if (mCompactViewIssue != null && mTimone == null) {

            if (!mViewModel.running) {
                resetStartDownloadTrackingFlag()
                mViewModel.start(
                    mCompactViewIssue!!.newspaper,
                    mCompactViewIssue!!.edition,
                    mCompactViewIssue!!.issue
                )
            }

        } else if (mTimone != null) {
            initPager(mTimone!!)
        }

        refreshButtons()
    }

    override fun onPause() {
        super.onPause()
        // Paired with addOnPageChangeListener in initPager, which onResume reaches again.
        mBinding.pagerFlipper.removeOnPageChangeListener(this)
    }

    override fun onDestroy() {
        // Skipped during configuration changes, so a rotation neither clears the static listener
        // nor sends a close event.
        if (!isChangingConfigurations) {
            timoneListener?.setTimone(null)

            mThumbnailContainer?.onDestroy()

            // The close event carries the page getPage returns for mCurrentPosition and, when one
            // was chosen, the index section instead of the page's own.
            if (mCurrentPosition != -1) {
                var page: Page? = null
                mTimone?.let {
                    page = it.getPage(mCurrentPosition)
                }
                val compactViewIssue = mCompactViewIssue
                if (compactViewIssue != null && isSupplement(compactViewIssue)) {
                    page?.let {
                        DSApplication.statsHandler?.trackPage(
                            "chiusura_sfoglio",
                            statsParamsMap(mFrom, timone = mTimone, pgnum = it.pgnum, sect = if (mCategoryTerm != "") mCategoryTerm else it.sectionDescription)
                        )
                    }
                } else {
                    page?.let {
                        DSApplication.statsHandler?.trackPage(
                            "chiusura_sfoglio",
                            statsParamsMap(mFrom, timone = mTimone, pgnum = it.pgnum, sect = if (mCategoryTerm != "") mCategoryTerm else it.sectionDescription)
                        )
                    }
                }

            }
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Timone, orientation, pager item and thumbnail state are saved; onCreate reads back the
        // first three.
        outState.putSerializable(ARG_TIMONE, mTimone as Serializable?)
        outState.putInt(ARG_ORIENTATION, mOrientation)
        outState.putInt(ARG_CURRENT_POSITION, mBinding.pagerFlipper.currentItem)
        outState.putBoolean(ARG_THUMBNAIL_OPEN, mThumbnailContainer?.isOpen ?: false)
    }

    private fun resetStartDownloadTrackingFlag() {
        startDownloadTrackingFlag = false
    }

    /**
     * Sends the supplement or newspaper download event, chosen by isSupplement; the flag is set
     * only when mCompactViewIssue exists.
     */
    private fun trackStartDownload() {
        if (!startDownloadTrackingFlag) {
            mCompactViewIssue?.let {
                startDownloadTrackingFlag = true
                DSApplication.statsHandler?.trackAction(
                    downloadEventId(isSupplement(it)),
                    statsParamsMap(
                        mFrom,
                        newspaper = it.newspaperDescription,
                        edition = it.editionDescription
                    )
                )
            }
        }
    }

    /**
     * Bookmark pages are 1-based strings. Example: page "7" gives index 6 in portrait, and in
     * landscape convertPosition turns 6 into item 3. A non-numeric page string makes toInt throw.
     */
    private fun getBookmarkPosition(bookmark: Bookmark, orientation: Int): Int {
        val position = bookmark.page.toInt() - 1
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) convertPosition(
            position,
            orientation
        ) else position
    }

    /**
     * Builds a fresh adapter for the Timone and attaches it, replacing any previous adapter. An
     * exception is logged and leaves the pager as it was.
     */
    private fun initPager(timone: Timone) {
        try {

            //Get current position if there's a bookmark
            val bookmark = mViewModel.getBookmark(timone)
            if (bookmark != null) {
                mCurrentPosition = getBookmarkPosition(bookmark, mOrientation)
            }
            mBookmark = bookmark

            this.mTimone = timone
            mThumbnailContainer?.setTimone(timone)

            // The adapter receives the orientation; in landscape an item can show two pages, which
            // setTextCurrentPage and the tracking code rely on.
            val adapter = FlipperAdapter(this.mTimone, mOrientation)
            adapter.setBookmark(mBookmark)

            adapter.setSurfaceClickListener(this)
            adapter.setSurfaceZoomListener(this)
            adapter.setSurfacePanListener(this)
            adapter.setSurfacePageRenderedListener(this)

            this.mAdapterFlipper = adapter
            // Articles are checked in the issue's SQLite file; the result drives the search button
            // through mArticlesFoundObserver.
            this.mTimone?.getPathSQLite(this)?.let {
                mViewModel.checkArticles(it)
            }

            mBinding.pagerFlipper.adapter = adapter
            mBinding.pagerFlipper.addOnPageChangeListener(this)
            mBinding.pagerFlipper.setStartingPosition(mCurrentPosition)
            mBinding.pagerFlipper.currentItem = mCurrentPosition
            mBinding.pagerFlipper.offscreenPageLimit = 0

            // Posted so it runs after the adapter is attached; onPageSelected reads currentItem
            // itself, and 0 matches lastPageSelected's initial value, so this call is not counted
            // as a scroll.
            mBinding.pagerFlipper.post {
                onPageSelected(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("Error in init pager")
        }

    }

    /**
     * An issue is a supplement when its newsstand code equals the configured attachments newspaper
     * code; this picks which stats event names are used.
     */
    private fun isSupplement(compactViewIssue: CompactViewIssue):Boolean {
        return compactViewIssue.newsstandCodeName == DSApplication.settings.attachmentsNewspaperCodeName
    }

    private fun openPageActionId(isSupplement: Boolean):String {
        return if (isSupplement) "apertura_allegato" else "apertura_nazionale"
    }
    private fun downloadEventId(isSupplement: Boolean):String {
        return if (isSupplement) "download_sfoglio_allegato" else "download_sfoglio_quotidiano"
    }

    /**
     * Shows the 1-based, zero-padded page number and, in landscape with two pages, the facing one.
     * Example: real position 4 gives "05", or "05 / 06" when the item holds two pages.
     */
    private fun setTextCurrentPage() {


        var currentPage = 0
        val adapter = mAdapterFlipper
        if (adapter != null) {
            currentPage = adapter.getRealPosition(mBinding.pagerFlipper.currentItem)
        }
        var text = String.format(Locale.getDefault(), "%02d", currentPage + 1)
        val singlePage = adapter?.isSinglePage(currentPage, mBinding.pagerFlipper.currentItem) ?: false

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && !singlePage) {
            val currentSecondaryPage = String.format(Locale.getDefault(), "%02d", currentPage + 2)
            text = "$text / $currentSecondaryPage"
        }

        mBinding.textFlipper.text = text
    }

    /**
     * Real page position of the current pager item, or 0 before the adapter exists.
     */
    private fun getCurrentPage():Int {
        var currentPage = 0
        val adapter = mAdapterFlipper
        if (adapter != null) {
            currentPage = adapter.getRealPosition(mBinding.pagerFlipper.currentItem)
        }
        return currentPage
    }

    /**
     * Prev hides on item 0 and next on the last item; e.g. with 10 items at item 9 only prev
     * shows. Animations are cleared first so one started by the click handler does not linger.
     */
    private fun refreshButtons() {
        val position = mBinding.pagerFlipper.currentItem
        val count = mAdapterFlipper?.count ?: 0

        val canGoBack = position != 0
        val canGoForward = (position + 1) != count

        mBinding.btnPrevPage.clearAnimation()
        mBinding.btnNextPage.clearAnimation()

        mBinding.btnPrevPage.visibility = if (canGoBack) View.VISIBLE else View.INVISIBLE
        mBinding.btnNextPage.visibility = if (canGoForward) View.VISIBLE else View.INVISIBLE
    }

    private fun setStartLoaderVisibility(visible: Boolean) {
        mBinding.startLoader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Decoding is posted to the image view's queue; BitmapFactory returns null for a file it
     * cannot decode, which clears the image.
     */
    private fun setCoverImg(imageCover: String) {
        mBinding.loaderImageview.post(Runnable {
            mBinding.loaderImageview.setImageBitmap(
                BitmapFactory.decodeFile(
                    imageCover
                )
            )
        })
    }

    private fun setProgressVisibility(visible: Boolean) {
        mBinding.downloadContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Both zero shows 0%; otherwise the ratio is rounded, e.g. 3 of 8 gives 37.5 and shows 38%.
     * The bar gets the raw values.
     */
    private fun updateProgressStatus(progress: Int, maxProgress: Int) {

        var percent: Int
        if (progress == 0 && maxProgress == 0) {
            percent = 0
        } else {
            percent = (progress.toDouble() / maxProgress.toDouble() * 100).roundToInt()
        }

        mBinding.downloadText.text =
            getString(R.string.download_progress_text, "$percent" + "%")

        mBinding.downloadProgress.progress = progress
        mBinding.downloadProgress.max = maxProgress
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Updates the counter, then marks the real page as pending for its page-open event; if its
     * rectangles already arrived it is tracked now, otherwise onPageCompleted tracks it when
     * rendering ends.
     */
    override fun onPageSelected(position: Int) {
        setTextCurrentPage()

        val adapter = mAdapterFlipper
        val currentPosition = adapter?.getRealPosition(mBinding.pagerFlipper.currentItem) ?: 0
        mPageToTrack = currentPosition
        if(mPageRectsMap.get(currentPosition) != null) {
            trackPageCompleted(currentPosition)
        }

        // The scroll count lives in the activity intent's extras rather than a field; it is read
        // here and written back at the end.
        var scrolledPages = intent.getIntExtra(SCROLLED_PAGES_KEY, 0)

        if (lastPageSelected != position) {
            scrolledPages++
            lastPageSelected = position
        }
        DSApplication.settings.servicesConfigMap?.let{
            // Every simpleInterval-th counted scroll loads an interstitial when consent is given;
            // e.g. with 5 it fires at counts 5, 10 and 15. No configured threshold means no
            // interstitial here.
            val simpleInterval = AdvManager.getUrlClicksThreshold(it, AdvManager.ADV_INTERSTITIAL_PREFIX)
            Timber.i("SCROLLED PAGES = %s", scrolledPages)
            if (simpleInterval != null && scrolledPages % simpleInterval == 0) {
                val interstitialBanner = getInterstitialBanner(it, mCompactViewIssue?.edition)

                if (interstitialBanner != null && (DSApplication.privacyHandler?.isPrivacyConsentGiven() == true) ) {
                    interstitialBanner.load()
                }
            }
        }

        intent.putExtra(SCROLLED_PAGES_KEY, scrolledPages)
    }

    /**
     * Suffixes are passed edition first, then AdvManager.DEFAULT_SUFFIX; with no edition only the
     * default is passed. Results go to interstitialLoadListener.
     */
    private fun getInterstitialBanner(configMap: Map<String, String>, edition: String?): BannerAdvInterface? {
        val list = mutableListOf<String>()
        if (edition != null) {
            list.add(edition)
        }
        list.add(AdvManager.DEFAULT_SUFFIX)

        return mAdvManager?.getBannerRecursive(
            configMap = configMap,
            prefix = AdvManager.ADV_INTERSTITIAL_PREFIX,
            suffixes = list.toTypedArray(),
            listener = interstitialLoadListener
        )
    }

    /**
     * Same suffix order as the interstitial, but with the expandable prefix and the bottom banner
     * listener.
     */
    private fun getBottomBanner(configMap: Map<String, String>, edition: String?): BannerAdvInterface? {
        val list = mutableListOf<String>()
        if (edition != null) {
            list.add(edition)
        }
        list.add(AdvManager.DEFAULT_SUFFIX)

        return mAdvManager?.getBannerRecursive(
            configMap = configMap,
            prefix = AdvManager.ADV_EXPANDABLE_PREFIX,
            suffixes = list.toTypedArray(),
            listener = expandableLoadListener
        )
    }

    /**
     * Runs once per settled scroll: arrows, thumbnail highlight and scroll, mCurrentPosition and
     * bookmark icon. mCurrentPosition takes the pager item, which checkBookmarkIcon compares with
     * the bookmark's item.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            refreshButtons()

            mThumbnailContainer?.let {
                var currentPage = 0
                val adapter = mAdapterFlipper
                if (adapter != null) {
                    currentPage = adapter.getRealPosition(mBinding.pagerFlipper.currentItem)
                }

                it.setCurrentPage(currentPage)
            }

            val currentPosition = mAdapterFlipper?.getRealPosition(mBinding.pagerFlipper.currentItem) ?: 0
            mThumbnailContainer?.scrollToPosition(currentPosition)

            mCurrentPosition = mBinding.pagerFlipper.currentItem
            checkBookmarkIcon(mBookmark)
        }
    }

    /**
     * Thumbnail positions are 0-based while gotoRealPage takes a 1-based page number, hence the
     * +1; the referrer is kept for the next tracked event.
     */
    override fun onThumbnailClick(page: Page?, position: Int) {
        mTrackRef = "app_thumb"
        gotoRealPage(position + 1)
    }

    /**
     * The section's page number is used directly; its description becomes the stats category until
     * trackAction clears it.
     */
    override fun onSectionClick(section: Section?, position: Int) {
        mTrackRef = "app_indice"
        mCategoryTerm = section?.sectionDescription ?: ""
        gotoRealPage(section!!.page)
    }

    /**
     * The index-open event is sent only when thumbnails open; the view model gets the status
     * either way to update the toolbar icon.
     */
    override fun onThumbnailsVisibilityChanged(status: Boolean) {

        if(status) {
            DSApplication.statsHandler?.trackAction(
                "apertura_indice",
                statsParamsMap(
                    mFrom,

                )
            )
        }

        mViewModel.setThumbnailButtonStatus(status)
    }

    /**
     * Back first closes open thumbnails; when they are closed it clears the surfaces' images,
     * stops the task and finishes.
     */
    override fun onBackPressed() {
        if (mThumbnailContainer != null && mThumbnailContainer!!.isOpen) {
            mThumbnailContainer!!.hideThumbnail()
        } else {
            FlipperSurface.destroyImages()
            mViewModel.stopTask()
            finish()
        }
    }

    /**
     * Maps a 1-based page number to a pager item. Portrait: page 5 gives item 4. Landscape: odd
     * numbers drop by one before halving, so page 5 and page 4 both give 2, page 1 gives 0. Any
     * other orientation returns the number unchanged.
     */
    private fun getRealPagePosition(pageNumber: Int): Int {
        var pos = pageNumber
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            pos = pageNumber - 1
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (pageNumber % 2 == 1) pos = pageNumber - 1
            pos /= 2
        }

        return pos
    }

    private fun gotoRealPage(pageNumber: Int) {

        Timber.i("gotoRealPage PAGE: $pageNumber")

        mBinding.pagerFlipper.setCurrentItem(
            this.getRealPagePosition(pageNumber),
            true
        )
    }

    /**
     * Converts an item index into the given target orientation. To landscape, odd indexes round up
     * before halving, e.g. 3 and 4 both give 2. To portrait, n becomes 2n-1 with 0 kept, e.g. 3
     * gives 5. Other orientations pass through.
     */
    private fun convertPosition(position: Int, orientation: Int): Int {
        var pos = position
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (pos % 2 == 1) pos++
            pos /= 2
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pos != 0) {
                pos = pos * 2 - 1
            }
        }

        return pos
    }

    /**
     * Works from the page on the adapter's current surface (real position +1, so 1 when none is
     * shown). Any existing bookmark is deleted first; a new one is added unless it was on this
     * page, so two taps on one page turn it on then off, and a tap elsewhere moves it.
     */
    private fun toggleBookmark(timone: Timone, bookmark: Bookmark?): Bookmark? {
        val adapter = mAdapterFlipper
        val surface: FlipperSurface? = adapter?.current_surface
        val page: Int = (surface?.realPosition ?: 0) + 1

        val isNewBookmark = bookmark == null || bookmark.page != page.toString()
        if (bookmark != null) {
            if (mViewModel.deleteBookmark(bookmark)) {
                Timber.i("Existing Bookmark deleted")
            }
        }

        return if (isNewBookmark) addBookmark(timone, page) else null
    }

    /**
     * Builds the bookmark from the Timone, stores its page as a string, and returns what the view
     * model saved.
     */
    private fun addBookmark(timone: Timone, pageNum: Int): Bookmark? {
        val bookmark = toFlipperBookmark(timone)
        bookmark.page = pageNum.toString()
        return mViewModel.addBookmark(bookmark)
    }

    /**
     * Pushes the bookmark to each child surface of the pager; getChildAt yields null past the last
     * child, which the nullable cast and ?. skip.
     */
    private fun notifyBookmarkChange(bookmark: Bookmark?) {
        val count = mBinding.pagerFlipper.childCount
        if (count >= 0) {
            for (i in 0..count) {
                (mBinding.pagerFlipper.getChildAt(i) as FlipperSurface?)?.updateBookmark(bookmark)
            }
        }
    }

    /**
     * The selected icon appears only when the bookmark's pager item equals mCurrentPosition; with
     * no bookmark the plain icon is shown.
     */
    private fun checkBookmarkIcon(bookmark: Bookmark?) {
        var resId = R.drawable.ic_issue_reader_toolbar_bookmark
        if (bookmark != null) {
            Timber.i(
                "POSITION FROM BOOKMARK PAGE IS = %s",
                getBookmarkPosition(bookmark, mOrientation)
            )
            Timber.i("CUURENT POSITION IS = %s", mCurrentPosition)
            if (getBookmarkPosition(bookmark, mOrientation) == mCurrentPosition) {
                resId = R.drawable.ic_issue_reader_toolbar_bookmark_selected
            }
        }

        mBinding.appBarIssueReader.btnBookmark.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                resId
            )
        )
    }

    /**
     * Each view in advContainer goes to AdvManager.destroyAdv before the ad holder is emptied and
     * the overlay hidden.
     */
    private fun closeInterstitial() {
        mBinding.advInterstitial.advContainer.children.forEach {

            mAdvManager?.destroyAdv(it)

        }
        mBinding.advInterstitial.adv.removeAllViews()
        mBinding.advInterstitial.advContainer.visibility = View.GONE
    }

    private fun bannerInterstitialLoadSuccess(v: View) {
        mBinding.advInterstitial.adv.addView(v)
        mBinding.advInterstitial.advContainer.visibility = View.VISIBLE
    }


    /**
     * Opens the article only when both favorite and Timone exist; the category falls back to the
     * page's section, which needs page to be non-null.
     */
    override fun onArticleClicked(favorite: Favorite?, timone: Timone?, page: Page?) {
        if(favorite != null && timone != null) {
            startActivity(
                ArticleActivity.openArticleIntent(
                    this,
                    favorite.article_id.toString(),
                    timone,
                    mFrom,
                    page,
                    trackRef = mTrackRef,
                    categoryTerm = if (mCategoryTerm != "") mCategoryTerm else page!!.sectionDescription
                )
            )
        }
    }

    /**
     * type_name picks the target activity and type_id picks the page-open event; unknown names do
     * nothing.
     */
    override fun onEnrichmentClicked(enrichment: Enrichment?, enrichmentUrl: String?, page: Page?) {
        val activity_to_open: Class<*>? = when (enrichment?.type_name) {
            "GALLERY" -> EGallery::class.java
            "VIDEO" -> EVideo::class.java
            "LINK" -> ELink::class.java
            else -> null
        }
        if (activity_to_open != null){
            val tracking_page = when (enrichment?.type_id) {
                1 -> "apertura_photogallery"
                2 -> "apertura_video"
                3 -> "apertura_link"
                else -> null
            }
            tracking_page?.let {
                DSApplication.statsHandler?.trackPage(it, statsParamsMap())
            }
            // A deep link asking to open the browser sends its URL-decoded url parameter to the
            // external browser and returns. Unrecognized links throw DSHDeepLinkException, are
            // logged, and fall through with other links to the web view or custom tab as settings
            // decide.
            if(enrichment?.type_name=="LINK"){
                enrichmentUrl?.let {
                    try {
                        val link = DSHDeepLinkManager.parse(it)

                        // Browser deep links open their decoded url in the external browser
                        if(link.action == AppDeepLinks.DEEP_LINK_ACTION_OPEN &&
                        link.type == AppDeepLinks.DEEP_LINK_TYPE_BROWSER) {
                            val encodedUrl = link.params[AppDeepLinks.DEEP_LINK_PARAM_URL] as String
                            val decodedUrl = URLDecoder.decode(encodedUrl, Charsets.UTF_8.name())
                            Timber.i("PUSH - openPushUrl opening deeplink decoded url %s", decodedUrl)
                            openExternalBrowser(decodedUrl)
                            return
                        }
                    } catch (e:DSHDeepLinkException) {
                        Timber.e("Push deeplink not recognized")
                    }

                    if(DSApplication.settings.openInWebview(this, it)) {
                        openMainWebView(it)
                    } else {
                        openChromeCustomTab(it)
                    }
                }

            } else {
                val intent = Intent(
                    baseContext,
                    activity_to_open
                )
                // Restricts the intent to the package from settings; the enrichment goes along as
                // a Serializable extra.
                intent.setPackage(DSApplication.settings.packageName)

                intent.putExtra("enrichment", enrichment as Serializable?)
                startActivity(intent)
            }

        }
    }

    /**
     * Keeps only the GeometryElement entries the Timone holds for the page's pgnum; null when
     * there is no Timone.
     */
    private fun getGeometries(page:Page): List<GeometryElement>? {
        mAdapterFlipper?.getRealPosition(mBinding.pagerFlipper.currentItem)
            return mTimone?.getGeometries(page.pgnum.toInt())?.filterIsInstance<GeometryElement>()
    }

    /**
     * Reads the article, its reference and word count from the issue's SQLite file and merges them
     * into a FavoriteArticle; this blocking database work is called from the IO coroutines below.
     */
    private fun getArticleWithRef(articleId: Int, page: Page): FavoriteArticle {
        val pathSQLite = mTimone?.getPathSQLite(this)
        val articleMainDataModel = SQLiteTimoneHelper.loadArticle(pathSQLite, articleId)
        val articleRef = SQLiteHelper.getArticleReference(pathSQLite, articleId.toString())
        val wordCount = SQLiteHelper.getWordCount(pathSQLite, articleId.toString())
        return toFavoriteArticle(Favorite.parseFavorite(this, mTimone, page, articleMainDataModel)!!).apply {
            this.articleRef = articleRef
            this.wordCount = wordCount
        }
    }

    /**
     * One GeometryData per geometry, each with its article loaded from SQLite; null input gives
     * null.
     */
    private fun getGeometryDataList(listGeometries: List<GeometryEssential>?, page:Page) = listGeometries?.map { geometryEssential ->
        GeometryData(
            geometryElement = geometryEssential,
            favoriteArticle = getArticleWithRef(geometryEssential.article_id, page)
        )
    }?.toList()

    /**
     * Sends a zoom or pan event with visible rectangles and article geometries. Throttled by wall
     * clock: with the 250 ms delay, calls at 1000 and 1260 ms are sent but one at 1100 ms is
     * dropped. Work runs on an IO coroutine, and lastTrackActionTime is updated right after
     * launching it.
     */
    private fun trackAction(event: String, rects: Array<Rect>?, zoomIn: Boolean?) {
        val current_time_millis = System.currentTimeMillis()
        if (current_time_millis - lastTrackActionTime >= trackActionDelay) {
            CoroutineScope(Dispatchers.IO).launch {

                val listRect = arrayListOf<Rect>()
                val listGeometriesData = arrayListOf<List<GeometryData>>()

                val currentPage = getCurrentPage()
                val page = mTimone?.getPage(currentPage)
                if (page != null) {
                    // Nothing is sent unless the first rectangle exists.
                    if (rects?.get(0) != null) {
                        val listoOfGeometries = getGeometries(page)

                        listRect.add(rects[0])
                        getGeometryDataList(listoOfGeometries?.map { toGeometryEssential(it) }, page)?.let {
                            listGeometriesData.add(it)
                        }

                        // check if have 2 pages
                        if (
                            mAdapterFlipper?.isSinglePage(page.pgnum.toInt() - 1, mCurrentPosition) == false
                        ) {
                            val page2 = mTimone?.getPage(currentPage + 1)
                            if (page2 != null && rects[1] != null) {
                                listRect.add(rects[1])
                                val listGeometriesPage2 = getGeometries(page2)
                                getGeometryDataList(listGeometriesPage2?.map { toGeometryEssential(it) }, page2)?.let {
                                    listGeometriesData.add(it)
                                }
                            }
                        }

                        val boundsRect = listRect.size == 2

                        DSApplication.statsHandler?.trackAction(
                            event,
                            statsParamsMap(
                                mFrom,
                                timone = mTimone,
                                pgnum = page.pgnum,
                                sect = if (mCategoryTerm != "") mCategoryTerm else page.sectionDescription,
                                zoomState = if (zoomIn == true) "in" else "out",
                                geometriesDataList = listGeometriesData,
                                rects = listRect,
                                boundsRect = boundsRect
                            )
                        )

                    }
                }

                // Referrer, category and pending page are cleared after every accepted call, even
                // when nothing was sent.
                mTrackRef = ""
                mCategoryTerm = ""
                mPageToTrack = null
            }
            lastTrackActionTime = current_time_millis
        }
    }

    /**
     * Zoom ends send zoom_pagina with in or out; pans send pan_pagina, where the null zoom flag
     * reports out.
     */
    override fun onZoomEnd(rects: Array<Rect>?, zoomIn: Boolean) {
        trackAction("zoom_pagina", rects, zoomIn)
    }

    override fun onPan(rects: Array<Rect>?) {
        trackAction("pan_pagina", rects, null)
    }

    override fun onOpenZoom() {

    }

    /**
     * Sends apertura_allegato or apertura_nazionale for a real page using rectangles stored by
     * onPageCompleted, adding the facing page and its rectangle when the item holds two pages.
     * Nothing is sent without mCompactViewIssue or the page.
     */
    private fun trackPageCompleted(pageId: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val listRect = arrayListOf<Rect>()
            val listGeometriesData = arrayListOf<List<GeometryData>>()


            val page = mTimone?.getPage(pageId)
            if (page != null) {

                val listOfGeometriesPage =getGeometries(page)

                mPageRectsMap.get(pageId)?.let {
                    listRect.add(it[0])
                }
                getGeometryDataList(listOfGeometriesPage?.map { toGeometryEssential(it) }, page)?.let {
                    listGeometriesData.add(it)
                }
                // check if page has 2 sub pages
                if (
                    mAdapterFlipper?.isSinglePage(page.pgnum.toInt() - 1, mCurrentPosition) == false
                ) {
                    val page2 = mTimone?.getPage(pageId + 1)
                    if (page2 != null ) {
                        val listOfGeometriesPage2 = getGeometries(page2)
                        mPageRectsMap.get(pageId)?.let {
                            listRect.add(it[1])
                        }
                        getGeometryDataList(listOfGeometriesPage2?.map { toGeometryEssential(it) }, page2)?.let {
                            listGeometriesData.add(it)
                        }
                    }
                }


                val boundsRect = listRect.size == 2
                mCompactViewIssue?.let {
                    DSApplication.statsHandler?.trackPage(
                        openPageActionId(isSupplement(it)),
                        statsParamsMap(
                            mFrom,
                            timone = mTimone,
                            pgnum = page.pgnum,
                            sect = if (mCategoryTerm != "") mCategoryTerm else page.sectionDescription,
                            trackReferrer = mTrackRef,
                            rects = listRect,
                            geometriesDataList = listGeometriesData,
                            boundsRect = boundsRect
                        )
                    )
                }
            }

        }
    }

    /**
     * Stores rectangles for the rendered page and tracks it now if it is the page onPageSelected
     * is waiting for; together with onPageSelected's own check, the event fires whichever of the
     * two arrives second.
     */
    override fun onPageCompleted(rectsFromPager: Array<Rect>?, pagePosition: Int) {
        Timber.d("onPageCompleted")
        rectsFromPager?.let {
            mPageRectsMap.put(pagePosition, it)
            mPageToTrack?.let {
                if (it == pagePosition){
                    trackPageCompleted(it)
                }
            }

        }
    }

    /**
     * Geometry data for a page, or an empty list when the page or its geometries are missing.
     */
    private fun getGeometriesDataFromPage(page: Page?): List<GeometryData> {
        val geometries = page?.let { getGeometries(it) }?.map { toGeometryEssential(it) }
        return page?.let { getGeometryDataList(geometries, it) } ?: emptyList()
    }

}
