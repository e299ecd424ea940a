/*
 * Hosts a WebView screen that loads a start URL from the fragment arguments, re-sends that page
 * with extra headers, and sends link clicks to app deep-link broadcasts, to the external browser,
 * or back into the WebView. Navigation keeps its own URL history in mHistory:
 * doUpdateVisitedHistory adds to it and goBack trims it. mUrl tracks the page treated as the main
 * one for error display, parameter appending and reloads. Two JavaScript bridges pass page events
 * and player status to the activity-scoped WebViewViewModel, whose LiveData in turn triggers back
 * navigation and reloads. onCreate must read the arguments and fill the URL-to-JavaScript mapping
 * before setUpViews configures and loads the web view.
 */
package it.taldalor.edicola.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.databinding.FragmentWebViewBinding
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.viewmodels.WebViewViewModel
import java.net.URLEncoder
import okhttp3.OkHttpClient
import timber.log.Timber

class WebViewFragment : Fragment() {
    /**
     * Binding exists only between onCreateView and onDestroyView, so every view access goes
     * through the nullable mBinding or _binding.
     */
    private var _binding: FragmentWebViewBinding? = null
    private val mBinding get() = _binding
    /**
     * While true, setProgressVisibility leaves the progress bar hidden because the swipe container
     * shows its own spinner; it is cleared when the page finishes.
     */
    var isRefreshingOnSwipe: Boolean = false
    private var mUrl: String? = null
    private var mOnUrlLoadedJs: String? = null
    private var mBrowserRegexpDisabled : Boolean = false
    private var mParamsAppendingdDisabled : Boolean = false
    private var mScrollBarsdDisabled : Boolean = false
    private val mViewModel: WebViewViewModel by activityViewModels()
    private var mOkHttpBuilder: OkHttpClient.Builder? = null

    /**
     * The setter shows the connection-lost layer whenever the main URL fails; onPageStarted clears
     * it on the next load.
     */
    var pageLoadedFailed = false
        set(value) {
            mBinding?.connectionLostLayer?.root?.visibility = if (value) View.VISIBLE else View.GONE
            field = value
        }
    private var mFragmentPaused = true
    /**
     * Visited URLs in order, with no two equal entries next to each other; its size decides
     * canGoBack.
     */
    private var mHistory: MutableList<String> = mutableListOf()
    /**
     * URLs that have already been reloaded once with the extra headers, so onLoadResource does not
     * reload them in a loop.
     */
    private val mReloadedUrlsWithHeaders = mutableMapOf<String, Boolean>()
    /**
     * Maps an exact URL string to JavaScript that onPageFinished evaluates when that URL finishes
     * loading.
     */
    private val mOnUrlLoadMapping: MutableMap<String, String> = mutableMapOf()

    companion object {
        // Bundle keys read in onCreate.
        val ARGUMENT_KEY_URL = "url"
        val ARGUMENT_KEY_ON_URL_LOADED_JS = "onloaded_js"
        val ARGUMENT_KEY_BROWSER_REGEXP_DISABLED = "browser_regexp_disabled"
        val ARGUMENT_KEY_PARAMS_APPENDING_DISABLED = "params_appending_disabled"
        val ARGUMENT_KEY_PARAMS_SCROLLBARS_DISABLED = "scrollbars_disabled"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments give empty strings or false, not null.
        mUrl = arguments?.getString(ARGUMENT_KEY_URL) ?: ""
        mOnUrlLoadedJs = arguments?.getString(ARGUMENT_KEY_ON_URL_LOADED_JS) ?: ""
        mBrowserRegexpDisabled = arguments?.getBoolean(ARGUMENT_KEY_BROWSER_REGEXP_DISABLED) ?: false
        mParamsAppendingdDisabled = arguments?.getBoolean(ARGUMENT_KEY_PARAMS_APPENDING_DISABLED) ?: false
        mScrollBarsdDisabled = arguments?.getBoolean(ARGUMENT_KEY_PARAMS_SCROLLBARS_DISABLED) ?: false
        mOkHttpBuilder = (requireActivity().application as DSApplication).appComponent.provideOkHttpClientBuilder()

        val urlToLoad = mUrl
        val jsToEvaluate = mOnUrlLoadedJs

        // The on-load script is registered only when both the URL and the script are non-empty.
        if (urlToLoad != null && urlToLoad != "" && jsToEvaluate != null && jsToEvaluate != "") {
            mOnUrlLoadMapping[urlToLoad] = jsToEvaluate
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWebViewBinding.inflate(inflater, container, false)
        val view = mBinding!!.root

        // Both observers are bound to the view lifecycle, so they stop with onDestroyView together
        // with the binding.
        mViewModel.doHistoryGoBack.observe(viewLifecycleOwner, mHistoryGoBackObserver)
        mViewModel.doReloadCurrentPage.observe(viewLifecycleOwner, mReloadCurrentPageObserver)

        mBinding?.connectionLostLayer?.let { connectionLostLayer ->
            connectionLostLayer.connectionLostButton.setOnClickListener {
                reloadCurrentPage()
            }
            connectionLostLayer.connectionLostIcon.setOnClickListener {
                reloadCurrentPage()
            }
        }
        // Marks the reload as swipe-driven so the separate progress bar stays hidden during it.
        mBinding?.swipeContainer?.setOnRefreshListener {
            isRefreshingOnSwipe = true
            reloadCurrentPage()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached only between onStart and onStop, matching the removal below.
        mBinding?.swipeContainer?.viewTreeObserver?.addOnScrollChangedListener(mScrollChangeListener)
    }

    override fun onStop() {
        mBinding?.swipeContainer?.viewTreeObserver?.removeOnScrollChangedListener(mScrollChangeListener)
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        mFragmentPaused = true
    }

    override fun onResume() {
        super.onResume()
        DSApplication.profileHandler?.checkLoginSession(mUrl!!)
        mFragmentPaused = false

        // A URL set while the fragment was away is loaded once here and then cleared, so a later
        // resume does not load it again.
        if(urlToLoadAfterResume != ""){
            loadUrl(urlToLoadAfterResume)
            urlToLoadAfterResume = ""
        }
    }

    private fun invokeResetCurrentPlayer() {
        mBinding?.webView?.loadUrl("javascript:window.resetCurrentPlayer()")
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before the binding is nulled, because invokeResetCurrentPlayer needs the web view.
        resetJs()
        _binding = null
    }

    /**
     * Exposed to page scripts as "Android"; a null payload is forwarded as the literal text
     * "null".
     */
    private val bridgeJs = object {
        @JavascriptInterface
        fun trigger(payload: String?) {
            mViewModel.jsEventTriggered(payload ?: "null")
        }
    }

    /**
     * Exposed as "AndroidPlayerListener" so the page player can report its status and track to the
     * view model.
     */
    private val playerBridgeJs = object {
        @JavascriptInterface
        fun onPlayerStatusChanged(status: String, track: String) {
            Timber.i("PLAYER - STATUS CHANGED IN %s", status)
            mViewModel.updatePlaybackStatus(status, track)
        }
    }

    /**
     * While true, handleTimestamp returns every URL unchanged.
     */
    private var mDisableTimestamp : Boolean = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setUpViews() {
        // All WebView setup happens inside this block, so nothing is configured if the binding is
        // already gone.
        mBinding?.let { binding ->
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.supportZoom()
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.databaseEnabled = true
        binding.webView.settings.allowFileAccess = true

        if (mScrollBarsdDisabled) {
            binding.webView.isHorizontalScrollBarEnabled = false
            binding.webView.isVerticalScrollBarEnabled = false
        }
        binding.webView.addJavascriptInterface(bridgeJs, "Android")
        binding.webView.addJavascriptInterface(playerBridgeJs, "AndroidPlayerListener")

        // Any extra JavaScript interfaces supplied by the stats handler are added under their map
        // keys as names.
        context?.let {
            DSApplication.statsHandler?.getTrackingWebviewInterfaces(it)?.let { interfaces ->
                interfaces.keys.forEach { keyName ->
                    interfaces[keyName]?.let { jsInterface ->
                        binding.webView.addJavascriptInterface(jsInterface, keyName)
                    }
                }
            }
        }


        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Timber.i("onConsoleMessage $consoleMessage")
                return super.onConsoleMessage(consoleMessage)
            }

            // Publishes the web view's own title, falling back to an empty string, as the current
            // screen title.
            override fun onReceivedTitle(view: WebView, title: String) {
                mViewModel.currentTitle.value = view.title ?: ""
                super.onReceivedTitle(view,title)
            }
        }

        binding.webView.settings.userAgentString = DSApplication.settings.webViewUserAgentRewrite(binding.webView.settings.userAgentString)

        binding.webView.webViewClient = object : WebViewClient() {

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)

                // The player observer script is injected on each page commit so the page can
                // report playback through the player bridge.
                DSApplication.playerJsObserver?.let { view?.evaluateJavascript(it, null) }
            }

            override fun onPageFinished(view: WebView, url: String) {
                setProgressVisibility(false)

                // Lookup is by exact string, so a URL that differs only by query parameters finds
                // no script unless an entry was copied for it.
                val js = mOnUrlLoadMapping[url]

                if (js != null) {
                    view.evaluateJavascript(js) {
                        Timber.i("EVALUATED JS = %s", js)
                        Timber.i("EVALUATED JS RESULT = %s", it)

                    }
                }

                // Ends the swipe spinner; setProgressVisibility(false) above has already cleared
                // isRefreshingOnSwipe.
                mBinding?.swipeContainer?.isRefreshing = false
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                setProgressVisibility(true)
                pageLoadedFailed = false
            }

            override fun onLoadResource(view: WebView, url: String) {
                // The extra query parameter is appended only to the main page and only when
                // appending is not disabled; for example, mUrl "page" with parameter "app=1"
                // becomes "page?app=1", and "page?x=2" becomes "page?x=2&app=1".
                var placeAfterQuestionmark: String = if (!mParamsAppendingdDisabled) {
                    DSApplication.settings.webViewGetParamToAppend()
                } else {
                    ""
                }

                if (placeAfterQuestionmark != "" && !url.contains(placeAfterQuestionmark) && url == mUrl) {
                    val urlWithFilter: String = "${url}${
                        if (url.contains("?")) {
                            "&"
                        } else {
                            "?"
                        }
                    }$placeAfterQuestionmark"
                    Timber.i("Url with params = $urlWithFilter and mUrl = $mUrl")
                    mUrl = urlWithFilter
                    // Copies the on-load script to the decorated URL so onPageFinished still finds
                    // it after the reload.
                    mOnUrlLoadMapping[url]?.let { mOnUrlLoadMapping[urlWithFilter] = it }
                    view.stopLoading()
                    DSApplication.profileHandler?.checkLoginSession(url)
                    view.loadUrl(handleTimestamp(urlWithFilter), DSApplication.settings.webViewExtraHeaders())
                }

                // Reload the main page once so that the extra headers are sent with it
                if (url == mUrl && !mReloadedUrlsWithHeaders.containsKey(url)) {
                    mReloadedUrlsWithHeaders[url] = true
                    mUrl = url
                    DSApplication.profileHandler?.checkLoginSession(url)

                    view.stopLoading()
                    view.loadUrl(handleTimestamp(url), DSApplication.settings.webViewExtraHeaders())
                }
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                view?.let {
                    it.url?.let {
                        // Uses the web view's current URL rather than the url argument, and skips
                        // it if it repeats the last entry, so a reload of [A] leaves [A].
                        if ((mHistory.size > 0 && mHistory[mHistory.size - 1] != it) || mHistory.size == 0) {
                            mHistory.add(it)
                        }
                        // Publishes whether the fragment's own history allows going back, which
                        // may differ from the WebView's internal list.
                        mViewModel.canGoBack = mHistory.size > 1
                        mViewModel.setLoadingUrl(it)
                    }
                }
            }

            private fun getMimeType(url: String): String? {
                var type: String? = null
                // getFileExtensionFromUrl ignores the query part, so "font.woff2?v=3" maps to
                // "application/font-woff2"; script and font types are fixed here before falling
                // back to MimeTypeMap, which returns null for unknown extensions.
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                if (extension != null) {
                    when (extension) {
                        "js" -> return "text/javascript"
                        "woff" -> return "application/font-woff"
                        "woff2" -> return "application/font-woff2"
                        "ttf" -> return "application/x-font-ttf"
                        "eot" -> return "application/vnd.ms-fontobject"
                        "svg" -> return "image/svg+xml"
                    }
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                }
                return type
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressLint("NewApi")
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                // Only a failure of the main URL shows the connection-lost layer; errors on
                // sub-resources such as images are ignored.
                if(request?.url.toString() == mUrl){
                    pageLoadedFailed = true
                }

            }

            private fun shouldOverrideHandler(url: String) : Boolean
            {
                // Forgetting the URL lets onLoadResource reload it again with the extra headers
                // the next time it becomes the main page.
                mReloadedUrlsWithHeaders.remove(url)

                try {
                    // A URL the deep-link parser cannot handle makes it throw, which sends control
                    // to the catch branch for ordinary web links.
                    val link = DSHDeepLinkManager.parse(url)
                    when (link.action) {
                        "reload" -> {reloadCurrentPage()}
                        else -> {
                            context?.let { ctx ->
                                Timber.i("DEEPLINK FOUND $link ")
                                DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(ctx, url)
                            }
                        }
                    }

                    // Every path of this handler returns true, so the WebView never loads a URL on
                    // its own once the handler is reached.
                    return true

                } catch (e: Exception) {
                    Timber.i("NOT A KNOWN DEEPLINK: ${e.message}")

                    // A URL matching the payment landing pattern also sends a close-paywall deep
                    // link, and handling then goes on below.
                    val regexpArticle = DSApplication.paymentsHandler?.paymentLandingPageRegExp()

                    if (regexpArticle != null && Regex(pattern = regexpArticle).matches(url)) {
                        context?.let { ctx ->
                            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(ctx, AppDeepLinks.createDeepLinkClosePaywall("success=true"))
                        }
                    }

                    // Unless browser matching is disabled, URLs the settings reject for the web
                    // view open in the external browser, passed URL-encoded as the url parameter.
                    if (!mBrowserRegexpDisabled) {
                        context?.let { ctx ->
                            if (!DSApplication.settings.openInWebview(ctx, url)) {
                                DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(
                                    ctx,
                                    AppDeepLinks.createDeepLinkInvokeWitParams(
                                        AppDeepLinks.DEEP_LINK_TYPE_OPEN_EXTERNAL_BROWSER, mapOf(Pair("url", URLEncoder.encode(url, Charsets.UTF_8.name())))
                                    )
                                )

                                return true
                            }
                        }
                    }

                    // The link becomes the new main page and is loaded here with the extra headers
                    // instead of by the WebView's default navigation.
                    mUrl = url
                    setProgressVisibility(true)
                    DSApplication.profileHandler?.checkLoginSession(mUrl!!)
                    binding.webView.loadUrl(handleTimestamp(mUrl!!), DSApplication.settings.webViewExtraHeaders())

                    return true
                }

            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {

                // From Android N on, the request-based overload below is used, so this string
                // overload only takes over on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return shouldOverrideHandler(url)
                }

                return false
            }


            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Timber.i("URL TO LOAD  = ${request?.url}")
                Timber.i("URL HEADERS ${request?.requestHeaders} ")

                // Navigations to hosts containing this fragment are dropped silently.
                request?.url?.host?.let { host ->
                    if (host.contains("aegis.id-ward")) {
                        Timber.i("URL AEGIS BLOCKED!")
                        return true
                    }
                }

                // Because the handler always returns true, the super call below is reached only
                // when the request or its URL is null.
                var shouldOverride = request?.url?.let{shouldOverrideHandler(it.toString())} ?: false

                if(shouldOverride){
                    return shouldOverride
                }

                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        // Initial load of the start URL with the extra headers, once the clients above are in
        // place.
        if (mUrl != null) {
            setProgressVisibility(true)

            DSApplication.profileHandler?.checkLoginSession(mUrl!!)
            binding.webView.loadUrl(handleTimestamp(mUrl!!), DSApplication.settings.webViewExtraHeaders())
        } else {
            Timber.i("LOAD NOTHING")
        }

        // Registers the web view with an ad manager tied to the current context.
        context?.let {
            AdvManager(
                it,
                BannerAdvFactory.AdvProviderType.GOOGLE
            )
        }
            ?.let {
                it.registerWebView(binding.webView)
            }
        }
    }

    /**
     * Set by callers to load a URL on the next onResume instead of right away.
     */
    var urlToLoadAfterResume : String  = ""

    private fun getCookieString(url: String): String? {
        return CookieManager.getInstance().getCookie(url)
    }

    // Swipe-to-refresh is only allowed while the page is scrolled to the top
    private val mScrollChangeListener = ViewTreeObserver.OnScrollChangedListener {
        mBinding?.webView?.let { webView ->
            mBinding?.swipeContainer?.isEnabled = webView.scrollY == 0
        }
    }

    /**
     * Reacts to every emission regardless of its value.
     */
    private val mHistoryGoBackObserver = Observer<Boolean> {
        goBack()
    }

    private val mReloadCurrentPageObserver = Observer<Boolean> {
        if (it) {
            reloadCurrentPage()
            // Resets the flag so the same true value is not delivered again to a later observer
            // and does not trigger a second reload.
            mViewModel.doReloadCurrentPage.postValue(false)
        }
    }


    /**
     * Drops the last two entries because the back navigation then reports its target through
     * doUpdateVisitedHistory, which appends it again: [A,B,C,D] becomes [A,B] and then [A,B,C];
     * with [A,B] the list empties and then holds [A].
     */
    fun goBack() {
        if (mHistory.size > 1) {
            setProgressVisibility(true)
            mHistory = if (mHistory.size > 2) {
                mHistory.slice(0..mHistory.size - 3).toMutableList()
            } else {
                mutableListOf()
            }

            mViewModel.stopPlayBack()
            _binding?.webView?.goBack()
        }
    }

    /**
     * Empties the history before loading the first URL, so after the load the list holds only that
     * URL again.
     */
    fun goToFirstAndClearHistory()
    {
        setProgressVisibility(true)
        if (mHistory.size > 0) {
            var url = mHistory[0]

            mHistory = mutableListOf()

            loadUrl(url)
        }
    }

    /**
     * Makes the URL the new main page; with extra headers and timestamp handling it loads the same
     * way as a clicked link.
     */
    fun loadUrl(url: String) {
        setProgressVisibility(true)
        mUrl = url
        mBinding?.webView?.loadUrl(handleTimestamp(mUrl!!), DSApplication.settings.webViewExtraHeaders())
    }

    private fun reloadCurrentPage() {
        setProgressVisibility(true)
        // Reloads only when a main URL is known; the WebView reloads its current page, which may
        // differ from mUrl.
        mUrl?.let {
            mBinding?.webView?.reload()
        }
    }

    private fun handleTimestamp(urlString: String): String {
        // File URLs never get a timestamp.
        if (urlString.contains("file://") || mDisableTimestamp) { return urlString}

        var result = urlString

        val timestamp = System.currentTimeMillis()

        // With timestamps enabled, an existing ts value is replaced in place, so "page?x=1&ts=5"
        // becomes "page?x=1&ts=<now>"; otherwise one is appended, so "page" becomes
        // "page?ts=<now>" and "page?x=1" becomes "page?x=1&ts=<now>".
        var timestampPrefix = if(urlString.indexOf("?",0,false) >= 0){ "&" }else{ "?" }
        val regexForSubstitution = """(\?|&)(?:ts=([^\&]*))""".toRegex()

        regexForSubstitution.find(urlString)?.let{
            result = regexForSubstitution.replace(urlString, "$1ts=${timestamp}")
        }
        ?: kotlin.run {
            result = "${urlString}${timestampPrefix}ts=${timestamp}"
        }

        return result
    }

    /**
     * Based on the fragment's own history list, not on the WebView's.
     */
    fun canGoBack(): Boolean {
        return mHistory.size > 1
    }

    fun currenPageTitle(): String {
        return mBinding?.webView?.title ?: ""
    }

    fun currenPageUrl(): String {
        return mBinding?.webView?.url ?: ""
    }

    /**
     * Keeps only the first recorded URL, or leaves the list empty if there was none.
     */
    fun resetHistory() {
        val currentPageUrl = if (mHistory.size > 0) mHistory[0] else null
        mHistory = mutableListOf()
        currentPageUrl?.let { mHistory.add(it) }
    }

    fun clearHistory() {
        mHistory = mutableListOf()
    }

    private fun resetJs() {
        // The view model is activity-scoped, so it is touched only while the fragment is attached.
        if (isAdded) {
            invokeResetCurrentPlayer()
            mViewModel.stopPlayBack()
        }
    }

    fun stopWebViewJs() {
        resetJs()
    }

    /**
     * Hiding always ends the swipe state; showing is skipped during a swipe refresh so two
     * spinners never appear at once.
     */
    private fun setProgressVisibility(show: Boolean) {
        if (!show) {
            isRefreshingOnSwipe = false
            _binding?.progressBar?.visibility = View.GONE
        } else if (!isRefreshingOnSwipe) {
            _binding?.progressBar?.visibility = View.VISIBLE
        }
    }
}
