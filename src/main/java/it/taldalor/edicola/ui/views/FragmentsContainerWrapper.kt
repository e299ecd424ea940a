/*
 * Builds one pager page per configured bottom-menu entry, then switches, reloads and replaces
 * those pages when observers from several view models fire. A selection from the bottom bar view
 * model goes to handleTabSelection, which dispatches by menu type. Web entries load into an
 * in-place WebViewFragment or open a custom tab. Epaper entries pass through a splash page or a
 * newsstand-today load before an EPaperMainFragment is shown. Appnewsstand entries refresh data,
 * and a Success status builds a WebViewFragment on a local HTML page. lastOpenedFragment in the
 * bottom bar view model holds "<tag>-<position>" of the page last opened. The caller must attach
 * the observers returned by the getters.
 */
package it.taldalor.edicola.ui.views

import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.openChromeCustomTab
import it.taldalor.edicola.common.stripGetParams
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.adapters.ContentFragmentAdapter
import it.taldalor.edicola.ui.fragments.EPaperMainFragment
import it.taldalor.edicola.ui.fragments.EPaperSplashpageFragment
import it.taldalor.edicola.ui.fragments.WebViewFragment
import it.taldalor.edicola.utils.AppNewsstandManager
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.viewmodels.AppNewsstandViewModel
import it.taldalor.edicola.viewmodels.BottomBarViewModel
import it.taldalor.edicola.viewmodels.EPaperSplashpageViewModel
import it.taldalor.edicola.viewmodels.MainActivityViewModel
import it.taldalor.edicola.viewmodels.WebViewViewModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

/**
 * Coordinates the pager, its adapter and five view models. Every argument is kept for the object's
 * whole life and used from the observers below.
 */
class FragmentsContainerWrapper(
    private val mainActivity: MainActivity,
    private val mBottomBarViewModel: BottomBarViewModel,
    private val mAppNewsstandViewModel: AppNewsstandViewModel,
    private val mMainActivityViewModel: MainActivityViewModel,
    private val mWebViewViewModel: WebViewViewModel,
    private val mEPaperSplashPageViewModel: EPaperSplashpageViewModel,
    private val mContentPager: ViewPager2
) {
    /**
     * Filled in menu order by init. Individual pages are later swapped through replaceFragmentAt
     * in setFragmentPagerItem.
     */
    private var mContentFragmentAdapter: ContentFragmentAdapter


    /**
     * Entries whose type is none of the three known ones add no page. Adapter positions therefore
     * match configBottomMenu indices only while every entry has a known type, and later lookups
     * rely on that match. Kotlin runs this block before the observer properties declared further
     * down are set, so it must not touch them.
     */
    init {
        val configBottomMenu = DSApplication.settings.configBottomMenu
        mContentFragmentAdapter = ContentFragmentAdapter(mainActivity)
        for (menuItem in configBottomMenu) {
            var fragment: Fragment
            val buttonType = menuItem.type
            val buttonParams: String = menuItem.params
            if (buttonType == BOTTOM_BUTTON_TYPE_WEB) {
                fragment = WebViewFragment()
                val fragmentArguments = bundleOf(WebViewFragment.ARGUMENT_KEY_URL to buttonParams)
                fragment.setArguments(fragmentArguments)
                mContentFragmentAdapter.addFragment(fragment)
            } else if (buttonType == BOTTOM_BUTTON_TYPE_EPAPER) {
                // Empty placeholder. The real epaper page is put in its place by
                // setFragmentPagerItem once the tab is opened.
                fragment = Fragment()
                mContentFragmentAdapter.addFragment(fragment)
            } else if (buttonType == BOTTOM_BUTTON_TYPE_APPNEWSSTAND) {
                // Empty placeholder, replaced by a WebViewFragment in openAppNewsstand after the
                // newsstand data arrives.
                fragment = Fragment()
                mContentFragmentAdapter.addFragment(fragment)
            }
        }
        mContentPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL;
        mContentPager.adapter = mContentFragmentAdapter
        // Swiping is turned off, so the visible page changes only through setCurrentItem in
        // setFragmentPagerItem.
        mContentPager.isUserInputEnabled = false

    }

    /**
     * The getters let the owner observe each view model with its own lifecycle. This class never
     * subscribes itself.
     */
    fun getSelectedBottomButtonObserver(): Observer<BottomBarViewModel.SelectedButton> {
        return selectedBottomButtonObserver
    }

    fun getMAppNewsstandDataObserver(): Observer<AppNewsstandViewModel.AppNewsstandDataStatus> {
        return mAppNewsstandDataObserver
    }

    fun getMNewsstandTodayObserver(): Observer<MainActivityViewModel.NewsstandTodayStatus> {
        return mNewsstandTodayObserver
    }

    fun getMWebViewPayloadObserver(): Observer<Any> {
        return mWebViewPayloadObserver
    }

    fun getMEpaperSplashpageObserver(): Observer<EPaperSplashpageViewModel.Status> {
        return mEpaperSplashpageObserver
    }

    /**
     * Acts only when the selected page is a WebViewFragment and the current URL is not a podcast
     * page. Epaper pages are EPaperMainFragment or placeholders, so they are never reloaded here.
     * An opened appnewsstand page is a WebViewFragment of non-web type, so it reaches the second
     * branch and refetches its data.
     */
    fun reloadSelectedTab(force: Boolean = false) {
        val selectedButton: BottomBarViewModel.SelectedButton? = mBottomBarViewModel.selectedButton.value
        if (selectedButton != null) {
            val configBottomMenu = DSApplication.settings.configBottomMenu
            val currentUrl: String = mWebViewViewModel.currentUrl.value ?: ""
            val isPodcast = "^.+://(.*\\.)?.+\\..+\\/podcast\\/?".toRegex().containsMatchIn(currentUrl)
            val fragment = mContentFragmentAdapter.getItemAt(selectedButton.position)
            if (fragment is WebViewFragment && !isPodcast) {
                val menuItem = configBottomMenu.getOrNull(selectedButton.position)
                if (menuItem != null) {
                    val mainUrl = fragment.currenPageUrl()
                    // Both sides go through stripGetParams, so a re-tap counts as "same page" when
                    // the URLs differ only in what that helper removes.
                    val sameUrl = stripGetParams(menuItem.params) == stripGetParams(mainUrl)
                    // With force a web tab always reloads in place. Without force it reloads only
                    // while it still shows its configured start URL.
                    if ((menuItem.type == BOTTOM_BUTTON_TYPE_WEB && sameUrl) || force) {
                        handleTabSelection(selectedButton, true)
                    } else if (menuItem.type != BOTTOM_BUTTON_TYPE_WEB) {
                        handleTabSelection(selectedButton, true)
                    }
                }
            }
        }
    }

    /**
     * The reload runs wherever the WebView reacts to this view model request. Nothing is reloaded
     * here directly.
     */
    fun reloadCurrentWebViewPage() {
        mWebViewViewModel.requestReloadCurrentPage()
    }

    /**
     * Re-opens whatever the selected tab needs after a payment. The type is compared with
     * FRAGMENT_TAG_EPAPER, which holds the same string as BOTTOM_BUTTON_TYPE_EPAPER.
     */
    fun reloadCurrentTabAfterPayment() {
        val selectedButton = mBottomBarViewModel.selectedButton.getValue()
        if (selectedButton != null) {
            val selectedButtonType =
                DSApplication.settings.configBottomMenu.get(selectedButton.position).type
            if (selectedButtonType == FRAGMENT_TAG_EPAPER) {
                // A null section builds no argument bundle in openEpaper, so the epaper opens with
                // default arguments.
                openEpaper(selectedButton.position, null)
            } else {
                // Non-epaper tabs reload only if the web view model kept a URL. Otherwise nothing
                // happens.
                val lastUrlToReload = mWebViewViewModel.lastUrlToReload
                if (lastUrlToReload != null) {
                    openInnerWebView(selectedButton.position, lastUrlToReload)
                }
            }
        }
    }

    /**
     * Assumes the menu has at least one entry, since index 0 is read unconditionally. Setting the
     * selected button lets the attached selection observer run handleTabSelection for tab 0 with
     * its configured params.
     */
    fun resetFirstTab() {
        val configBottomButton = DSApplication.settings.configBottomMenu.get(0)
        val firstTab = mContentFragmentAdapter.getItemAt(0)
        if (firstTab is WebViewFragment) {
            (firstTab as WebViewFragment).clearHistory()
        }
        mBottomBarViewModel.setSelectedButton(0, configBottomButton.params)
    }

    /**
     * Pages that are not web views are left as they are.
     */
    fun clearHistoryIfWebview(buttonPosition: Int) {
        val item = mContentFragmentAdapter.getItemAt(buttonPosition)
        if (item is WebViewFragment) {
            item.clearHistory()
        }
    }

    /**
     * Null when no button has been selected yet.
     */
    fun getSelectedTabFragment(): Fragment? {
        return mBottomBarViewModel.selectedButton.value?.let {
            mContentFragmentAdapter.getItemAt(it.position)
        }
    }

    fun getFragmentAt(position: Int): Fragment? {
        return mContentFragmentAdapter.getItemAt(position)
    }

    /**
     * Every new selection is handled with forceReload false. Forced reloads come only from
     * reloadSelectedTab.
     */
    private val selectedBottomButtonObserver: Observer<BottomBarViewModel.SelectedButton> =
        Observer { selectedButton: BottomBarViewModel.SelectedButton -> this.handleTabSelection(selectedButton) }

    /**
     * Idle is ignored. Each Loading adds one loading event, and the Success or Error that follows
     * removes it.
     */
    private val mAppNewsstandDataObserver: Observer<AppNewsstandViewModel.AppNewsstandDataStatus> =
        Observer { status: AppNewsstandViewModel.AppNewsstandDataStatus ->
            if (status !is AppNewsstandViewModel.AppNewsstandDataStatus.Idle) {
                if (status is AppNewsstandViewModel.AppNewsstandDataStatus.Loading) {
                    mainActivity.addLoadingEvent()
                } else if (status is AppNewsstandViewModel.AppNewsstandDataStatus.Success) {
                    mainActivity.removeLoadingEvent()
                    // A negative currentIndex (loadNewDay sets -1) is sent as "" instead of the
                    // number.
                    val info = mapOf(
                        "os" to "android",
                        "currentIndex" to
                                if (mAppNewsstandViewModel.currentIndex < 0) "" else mAppNewsstandViewModel.currentIndex,
                        "dev_type" to DSApplication.settings.formattedDeviceType
                    )
                    val data = mapOf(
                        "calendar" to status.calendarData,
                        "slider" to status.sliderData,
                        "info" to info
                    )
                    val fromTrackRef = status.fromTrackRef
                    // The slider data is expected as Gson-parsed nested maps. A non-null value of
                    // another type makes one of these casts throw.
                    val sliderData = status.sliderData as LinkedTreeMap<String, Any>?
                    var pubDate: String? = null
                    // The path read is feed → entries → first entry → "pubdate". A missing level
                    // at any step gives null and leaves pubDate null.
                    val feed = sliderData?.get("feed") as LinkedTreeMap<String, Any>?
                    val entries = feed?.get("entries") as List<LinkedTreeMap<String, Any>>?
                    val rawPubDate = entries?.getOrNull(0)?.get("pubdate") as String?
                    if (rawPubDate != null) {
                        try {
                            // 'Z' is a quoted literal and both formatters use the default time
                            // zone. The output is therefore the input's own year-month-day part,
                            // with the time part dropped.
                            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(rawPubDate)
                            pubDate = SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN).format(date!!)
                        } catch (e: ParseException) {
                            Timber.e("Failed to parse pub date in appNewsstand")
                            // A parse failure sends "" rather than a date. A missing date also
                            // ends up as "" on the next line.
                            pubDate = ""
                        }
                    }
                    val issueDate = pubDate ?: ""
                    // Tracking is skipped when no stats handler is set.
                    DSApplication.statsHandler?.trackPage(
                        "apertura_premium",
                        statsParamsMap(
                            channel = if (fromTrackRef != "") fromTrackRef else "",
                            pubDate = issueDate
                        )
                    )
                    openAppNewsstand(status.pagerPosition, data)
                    // The status is reset to Idle, so LiveData redelivering its last value to a
                    // new observer cannot open the page a second time.
                    mAppNewsstandViewModel.appNewsstandDataStatus
                        .setValue(AppNewsstandViewModel.AppNewsstandDataStatus.Idle)
                } else if (status is AppNewsstandViewModel.AppNewsstandDataStatus.Error) {
                    mainActivity.removeLoadingEvent()
                }
            }
        }

    /**
     * Success and Error both open the epaper main page, but only if the selected tab is still of
     * epaper type. A result that arrives after the user switched tabs is dropped.
     */
    private val mNewsstandTodayObserver: Observer<MainActivityViewModel.NewsstandTodayStatus> =
        Observer { status: MainActivityViewModel.NewsstandTodayStatus ->
            if (status is MainActivityViewModel.NewsstandTodayStatus.Success) {
                if (currentTabType() == BOTTOM_BUTTON_TYPE_EPAPER) {
                    startEpaperMainFragment(status.pagerPosition, status.args)
                }
            } else if (status is MainActivityViewModel.NewsstandTodayStatus.Error
                && currentTabType() == BOTTOM_BUTTON_TYPE_EPAPER
            ) {
                startEpaperMainFragment(status.pagerPosition, status.args)
            }
        }

    /**
     * A non-empty payload must be a JSON string, because any other type fails the String cast.
     * Gson parses a JSON object given Any as its target into a LinkedTreeMap and parses numbers as
     * Double. That is why "index" is cast to Double: 3.0 becomes 3.
     */
    private val mWebViewPayloadObserver: Observer<Any> = Observer { payload: Any ->
        Timber.i("Webview payload received %s", payload)
        val buttonPosition = mBottomBarViewModel.selectedButton.getValue()?.position
        if (payload != "" && buttonPosition != null) {
            val parsedPayload = Gson().fromJson(payload as String, Any::class.java)
            if (parsedPayload is LinkedTreeMap<*, *>) {
                Timber.i("PAYLOAD IS A MAP")
                val action = parsedPayload["action"]
                if (action != null) {
                    // The three action checks are separate ifs, but one action string can match
                    // only one of them.
                    if (action == "loadArticle") {
                        val actionData = parsedPayload["data"]
                        if (actionData != null) {
                            val articleData = actionData as LinkedTreeMap<String, Any>
                            val index = articleData["index"]
                            if (index != null) {
                                mAppNewsstandViewModel.currentIndex = (index as Double).toInt()
                            }
                            val href = articleData["href"]
                            if (href != null) {
                                // The selected button position is used as the newsstand page, so
                                // the URL goes to whatever page the selected tab holds.
                                loadUrlOnAppNewsstand(buttonPosition, href as String)
                            }
                        }
                    }
                    if (action == "loadNewDay") {
                        val actionData = parsedPayload["data"]
                        if (actionData != null) {
                            val href = (actionData as LinkedTreeMap<String, Any>)["href"]
                            if (href != null) {
                                loadAppNewsstandData(buttonPosition, href as String)
                            }
                            // The index is reset even when "href" is missing. The next info map
                            // then sends "" for it.
                            mAppNewsstandViewModel.currentIndex = -1
                        }
                    }
                    if (action == "pageSwipe") {
                        DSApplication.statsHandler?.trackAction("swipe_pagina", statsParamsMap())
                    }
                }
            } else {
                Timber.i("PAYLOAD IS NOT A MAP")
            }
        }
    }

    /**
     * On ENDED, the pager position is recovered from the last opened tag. For example, "epaper-2"
     * becomes "2" and then 2. A suffix that is not a number makes toInt throw.
     */
    private val mEpaperSplashpageObserver: Observer<EPaperSplashpageViewModel.Status> =
        Observer { status: EPaperSplashpageViewModel.Status ->
            Timber.i("Epaper splashpage status on Main activity = %s", status)
            if (status is EPaperSplashpageViewModel.Status.ENDED) {
                val lastOpenedFragment = mBottomBarViewModel.lastOpenedFragment
                if (lastOpenedFragment != null && lastOpenedFragment.startsWith(FRAGMENT_TAG_EPAPER)) {
                    // the tag has the form "epaper-<pager position>"
                    val pagerPosition = mBottomBarViewModel.lastOpenedFragment
                        ?.replace("$FRAGMENT_TAG_EPAPER-", "")
                        ?.toInt()
                    if (pagerPosition != null) {
                        mMainActivityViewModel.loadNewsstandToday(pagerPosition, status.startArguments)
                    }
                }
                // Reset to IDLE in every ENDED case, so a redelivered value does not start another
                // load.
                mEPaperSplashPageViewModel.status.setValue(EPaperSplashpageViewModel.Status.IDLE)
            }
        }

    /**
     * Tracks the tab opening and then dispatches by menu type. forceReload changes the result only
     * for epaper (section "edicola") and for web (reload in place).
     */
    private fun handleTabSelection(
        button: BottomBarViewModel.SelectedButton,
        forceReload: Boolean = false
    ) {
        val menuItem =
            DSApplication.settings.configBottomMenu.get(button.position)
        val buttonType = menuItem.type
        val startUrl = button.param ?: ""

        val source: String = button.from
        // The stats tab map is looked up by "tab_<menu index>" and falls back to that key. Index 1
        // with no entry is tracked as "tab_1".
        val code: String =
            DSApplication.settings.getStatsTabMap().get("tab_${menuItem.index}")
                ?: "tab_${menuItem.index}"

        val statsData = statsParamsMap(
            contentType = "epaper",
            channel = if (button.from != "") button.from else "",
            tabName = code,
        )

        // tracking apertura tab
        DSApplication.statsHandler?.trackAction("apertura_voce_tab_bar", statsData)

        if (buttonType == BOTTOM_BUTTON_TYPE_APPNEWSSTAND) {
            // Only starts a refresh. The page opens later, when the data status observer sees
            // Success.
            loadAppNewsstandData(button.position, null, button.from)
        } else if (buttonType == BOTTOM_BUTTON_TYPE_EPAPER) {
            openEpaper(button.position, startUrl, source, forceReload)
        } else {
            if (forceReload) {
                reloadCurrentWebViewPage()
            } else {
                // A non-empty URL that the settings reject for the web view opens in a custom tab
                // and leaves the pager unchanged. An empty start URL always goes to the inner web
                // view.
                if (startUrl != "" && !DSApplication.settings.openInWebview(mainActivity, startUrl)) {
                    mainActivity.openChromeCustomTab(startUrl)
                } else {
                    openInnerWebView(button.position, startUrl)
                }
            }
        }
    }

    private fun loadAppNewsstandData(
        pagetPosition: Int,
        sliderDataUrl: String? = null,
        from: String = ""
    ) {
        // The result comes back through appNewsstandDataStatus and is handled by
        // mAppNewsstandDataObserver.
        mAppNewsstandViewModel.refreshAppNewsstandData(pagetPosition, sliderDataUrl,  from)
    }

    private fun openEpaper(pagerPosition: Int, section: String?, from: String? = "", forceReload:Boolean = false) {
        // The tag is stored before the possibly asynchronous load, so the splash page observer can
        // later recover the position from it.
        val epaperTabTag = "$FRAGMENT_TAG_EPAPER-$pagerPosition"
        mBottomBarViewModel.lastOpenedFragment = epaperTabTag
        mainActivity.setHistory(false)
        mainActivity.setPageMode(MainActivity.Mode.ROOT)

        // A forced reload replaces the section with "edicola". No bundle is built when section is
        // null, and from_push travels only inside that bundle.
        val param = if (forceReload) "edicola" else section;
        val fragmentArguments =
            if (section != null)
                bundleOf("section" to param, "from_push" to from ) else null
        // When the splash page check is not expired, the newsstand-today load starts at once.
        // Otherwise the splash page is shown first, and its ENDED status leads back to that same
        // load.
        if (!PreferencesManager.isEpaperSplashpageAdvExpired(mainActivity)) {
            mMainActivityViewModel.loadNewsstandToday(pagerPosition, fragmentArguments)
        } else {
            val splashpageFragment = EPaperSplashpageFragment()
            splashpageFragment.setArguments(fragmentArguments)
            setFragmentPagerItem(pagerPosition, splashpageFragment)
        }
    }

    private fun openAppNewsstand(pagerPosition: Int, data: Map<String, Any?>) {
        val tabTag = "$FRAGMENT_TAG_APP_NEWSSTAND-$pagerPosition"
        mainActivity.setHistory(false)
        mainActivity.setPageMode(MainActivity.Mode.ROOT)
        stopAllWebviewsJs()
        val fragment: Fragment
        // A new WebViewFragment is made on each open. It points at index.html in the local
        // appnewsstand folder instead of reusing the placeholder.
        val url = "file://" + AppNewsstandManager.getFolderAppNewsstand(mainActivity) + "index.html"
        mBottomBarViewModel.lastOpenedFragment = tabTag
        fragment = WebViewFragment()
        val jsonData = GsonBuilder().setLenient().create().toJson(data)
        // The data is injected as a JS call run after the page loads, for example (function() {
        // window.callFunction("LOAD_DATA", {"calendar":…}) })().
        val onPageLoad = "(function() { window.callFunction(\"LOAD_DATA\", $jsonData) })()"
        val fragmentArguments = bundleOf(
            WebViewFragment.ARGUMENT_KEY_URL to url,
            WebViewFragment.ARGUMENT_KEY_ON_URL_LOADED_JS to onPageLoad,
            WebViewFragment.ARGUMENT_KEY_PARAMS_APPENDING_DISABLED to true,
            WebViewFragment.ARGUMENT_KEY_PARAMS_SCROLLBARS_DISABLED to true
        )
        fragment.setArguments(fragmentArguments)
        mAppNewsstandViewModel.appNewsstandDataStatus.setValue(AppNewsstandViewModel.AppNewsstandDataStatus.Idle)
        Timber.i("open $tabTag")
        setFragmentPagerItem(pagerPosition, fragment)
    }

    /**
     * Links that are allowed in the web view load into the newsstand page itself. If that page is
     * not a WebViewFragment, a non-fatal naming the class found (or [null]) is recorded, and the
     * link falls back to a custom tab.
     */
    private fun loadUrlOnAppNewsstand(pagerPosition: Int, url: String) {
        if (DSApplication.settings.openInWebview(mainActivity, url)) {
            val fragment = mContentFragmentAdapter.getItemAt(pagerPosition)
            if (fragment is WebViewFragment) {
                fragment.loadUrl(url)
            } else {
                if (fragment != null) {
                    FirebaseCrashlytics.getInstance().recordException(
                        Exception(
                            "WebViewFragment expected at position $pagerPosition but ${fragment::class.java.name} found"
                        )
                    )
                } else {
                    FirebaseCrashlytics.getInstance().recordException(
                        Exception(
                            "WebViewFragment expected at position $pagerPosition but [null] found"
                        )
                    )
                }
                mainActivity.openChromeCustomTab(url)
            }
        } else {
            mainActivity.openChromeCustomTab(url)
        }
    }

    private fun openInnerWebView(pagerPosition: Int, url: String) {
        val tabTag = "$FRAGMENT_TAG_WEBVIEW-$pagerPosition"
        mainActivity.setHistory(false)
        mainActivity.setPageMode(MainActivity.Mode.ROOT)
        // Read before lastOpenedFragment is overwritten on the next lines, so it tells whether
        // this tab was already the one shown.
        val isSameTab = mBottomBarViewModel.lastOpenedFragment == tabTag
        val buttonParams =
            DSApplication.settings.configBottomMenu.get(pagerPosition).params
        mBottomBarViewModel.lastOpenedFragment = tabTag
        val wvFragment = mContentFragmentAdapter.getItemAt(pagerPosition)
        if (wvFragment is WebViewFragment) {
            if (url != "") {
                if (isSameTab) {
                    wvFragment.loadUrl(url)
                } else {
                    // A tab that was not showing gets its URL stored for loading on resume rather
                    // than loaded immediately.
                    wvFragment.urlToLoadAfterResume = url
                }
            } else if (isSameTab) {
                if (wvFragment.canGoBack()) {
                    wvFragment.clearHistory()
                    wvFragment.loadUrl(buttonParams)
                }
            }
            setFragmentPagerItem(pagerPosition)
            // After the switch, back state, title and URL are copied into the web view model so
            // the UI reflects the shown page.
            mWebViewViewModel.canGoBack = wvFragment.canGoBack()
            mWebViewViewModel.currentTitle.setValue(wvFragment.currenPageTitle())
            mWebViewViewModel.currentUrl.setValue(wvFragment.currenPageUrl())
        }
    }

    private fun startEpaperMainFragment(pagerPosition: Int, args: Bundle?) {
        // A fresh fragment is made on every call, and the given arguments may be null.
        val fragment: Fragment = EPaperMainFragment()
        fragment.setArguments(args)
        setFragmentPagerItem(pagerPosition, fragment)
    }

    private fun stopAllWebviewsJs(excludePosition: Int? = null) {
        for (i in 0..mContentFragmentAdapter.getItemCount()) {
            val fragment = mContentFragmentAdapter.getItemAt(i)
            if (fragment is WebViewFragment &&
                i != 2 && (excludePosition ?: -1) != i
            ) {
            }
        }
    }

    /**
     * Without a fragment, this only switches the visible page. The jump is immediate because
     * smooth scrolling is off.
     */
    private fun setFragmentPagerItem(position: Int, fragment: Fragment? = null) {
        if (fragment != null) {
            mContentFragmentAdapter.replaceFragmentAt(position, fragment)
        }
        stopAllWebviewsJs(position)
        mContentPager.setCurrentItem(position, false)
    }

    /**
     * Returns "" when nothing is selected or the position lies outside the menu, so callers
     * compare against it without null checks.
     */
    private fun currentTabType(): String {
        val selectedButton = mBottomBarViewModel.selectedButton.getValue()
        var currentButtonType: String? = null
        if (selectedButton != null) {
            val menuItem =
                DSApplication.settings.configBottomMenu.getOrNull(selectedButton.position)
            currentButtonType = menuItem?.type
        }
        return currentButtonType ?: ""
    }

    /**
     * Each tag is paired with a type of the same value. A tag is also the prefix in
     * "<tag>-<position>" stored in lastOpenedFragment.
     */
    companion object {
        val FRAGMENT_TAG_WEBVIEW: String = "web"
        val FRAGMENT_TAG_EPAPER: String = "epaper"
        val FRAGMENT_TAG_APP_NEWSSTAND = "appnewsstand"
        val BOTTOM_BUTTON_TYPE_WEB = "web"
        val BOTTOM_BUTTON_TYPE_EPAPER = "epaper"
        val BOTTOM_BUTTON_TYPE_APPNEWSSTAND = "appnewsstand"
    }
}
