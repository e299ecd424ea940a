/*
 * Loads a URL in this fragment's WebView and reports progress to an activity-scoped view model:
 * LOADING when loading starts, then ENDED with the requested action, either when a login-completed
 * deep link is navigated to or when the timeout elapses. Arguments are read in onCreate and used
 * in onViewCreated. There, setUpViews installs the clients and the rewritten user agent before
 * loadUrl runs. mEnded is shared by the timer callback and the WebViewClient, so only one ENDED is
 * emitted per load. When a page finishes, the code logs whether the expected cookies exist on the
 * configured domains.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.FragmentHiddenWebViewBinding
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel

import okhttp3.OkHttpClient

import timber.log.Timber

class HiddenWebViewFragment : Fragment() {
	private var _binding: FragmentHiddenWebViewBinding? = null
	/**
	 * Non-null accessor that throws if used outside the span between onCreateView and
	 * onDestroyView.
	 */
	private val mBinding get() = _binding!!

	companion object {
		val ARGUMENT_KEY_ACTION: String = "action"
		val ARGUMENT_KEY_URL: String = "url"
		val ARGUMENT_KEY_TIMEOUT: String = "timeout"
	}

	// The activity-scoped view model is used to communicate between the view
	// controller that invokes this fragment and this actual fragment
	private val mViewModel: HiddenFragmentViewModel by activityViewModels()

	private var mAction: String? = null
	private var mUrl: String? = null
	private var mTimeout: Long? = null

	private var mOkHttpBuilder: OkHttpClient.Builder? = null

	/**
	 * Guards notifyActionEnded so the timeout and the deep link cannot both emit ENDED.
	 */
	private var mEnded = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// these are used in onViewCreated
		mAction = arguments?.getString(ARGUMENT_KEY_ACTION) ?: ""
		mUrl = arguments?.getString(ARGUMENT_KEY_URL) ?: ""
		// If arguments exist but lack the timeout key, getLong yields 0, so the end is posted with
		// no delay; only null arguments leave this null.
		mTimeout = arguments?.getLong(ARGUMENT_KEY_TIMEOUT)
		Timber.i("HIDDEN URL TO LOAD %s", mUrl)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		_binding = FragmentHiddenWebViewBinding.inflate(inflater, container, false)
		val view = mBinding.root

		// Builder obtained from the application component.
		mOkHttpBuilder = (requireActivity().application as DSApplication).appComponent.provideOkHttpClientBuilder()

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setUpViews()
		Timber.i("COOKIE MANAGER HAS COOKIES %s", CookieManager.getInstance().hasCookies())

		// mUrl is set to a non-null value in onCreate, so this block runs on every view creation.
		mUrl?.let {

			// Notify view model when we start loading the web view
			mViewModel.hiddenActionStatus.value = HiddenFragmentViewModel.HiddenActionStatus.LOADING
			// Reset so a recreated view can report ENDED again.
			mEnded = false

			// notify the end of the action once the timeout (in ms) expires
			mTimeout?.let {
				// Posted on the main looper because the view model value is set from this
				// callback.
				Handler(Looper.getMainLooper()).postDelayed({
					notifyActionEnded()
				}, it)
			}

			// The extra headers from settings are sent only with this initial request.
			mBinding.webView.loadUrl(it, DSApplication.settings!!.webViewExtraHeaders())
		}
	}

	fun setUpViews() {
		// set up webview
		with(mBinding) {
			webView.settings.javaScriptEnabled = true
			webView.settings.builtInZoomControls = true
			webView.settings.supportZoom()
			webView.settings.displayZoomControls = false

			// rewrite user agent
			webView.settings.userAgentString = DSApplication.settings!!.webViewUserAgentRewrite(webView.settings.userAgentString)

			webView.webChromeClient = object : WebChromeClient() {
				override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
					Timber.i("onConsoleMessage "+consoleMessage)
					return super.onConsoleMessage(consoleMessage)
				}
			}


			webView.webViewClient = object : WebViewClient() {
				override fun onPageFinished(view: WebView, url: String) {
					super.onPageFinished(view, url)
					// Check the cookies of the configured domains for the expected cookie names
					val cookieManager = CookieManager.getInstance()
					val cookieTestSettings = DSApplication.settings!!.cookieTestSettings
					val cookieNames = listOf("glt_3_","T-repubblicasfoglio","gac_3_")
					cookieTestSettings?.get(Settings.CONFIG_VAR_DOMAINS)?.let {
						// The domains config value is cast here to a list; each element is then
						// cast to a nullable String for getCookie.
						val domains = it as List<*>
						// Cookie strings of all domains are joined, so a name counts as found if
						// it appears in any domain's cookies.
						var allCookies = ""
						domains.forEach { domain ->
							allCookies += cookieManager.getCookie(domain as String?)
						}

						// Log the result
						cookieNames.forEach {
							if (allCookies.contains(it)) {
								Timber.i("COOKIE $it FOUND ")
							} else {
								Timber.e("COOKIE $it NOT FOUND :( ")
							}
						}
					}
				}

				override fun shouldInterceptRequest(
					view: WebView,
					request: WebResourceRequest
				): WebResourceResponse? {
					Timber.i("Url intercepted %s", request.url)

					return super.shouldInterceptRequest(view, request)
				}

				override fun shouldOverrideUrlLoading(
					view: WebView?,
					request: WebResourceRequest?
				): Boolean {
					// Each navigation is checked for a deep link; anything that fails to parse is
					// only logged.
					request?.url?.toString()?.let {
						// Url is not null
						try {
							// extract the action
							val action = DSHDeepLinkManager.parse(it).action
							if (action == AppDeepLinks.DEEP_LINK_ACTION_LOGIN_COMPLETED) {
								notifyActionEnded()
							}
						} catch (e: Exception) {
							Timber.e("NOT A KNOWN DEEPLINK: ${e.message}")
						}
						// The most recent navigated URL replaces the requested one.
						mUrl = it
					}
					// Defers to default handling, so the WebView itself still loads the URL.
					return super.shouldOverrideUrlLoading(view, request)
				}
			}
		}
	}

	/**
	 * Publishes ENDED with the requested action, or an empty string, at most once per load.
	 */
	private fun notifyActionEnded() {
		if (!mEnded) {
			mViewModel.hiddenActionStatus.value = HiddenFragmentViewModel.HiddenActionStatus.ENDED(mAction ?: "")
			mEnded = true
		}
	}
}
