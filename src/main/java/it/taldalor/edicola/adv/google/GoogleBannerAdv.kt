/*
 * Wraps an Ad Manager banner view behind the provider-neutral banner type. The constructor sets
 * the view's size, unit and listeners. load then sends a request that carries data as custom
 * targeting. The SDK callbacks are forwarded to the shared listener along with this object and the
 * view. A process-wide test flag, set through setDebugMode, swaps in a test unit for every banner
 * built afterwards and registers the device as a test device.
 */
package it.taldalor.edicola.adv.google

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener

import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface

import timber.log.Timber

class GoogleBannerAdv(context: Context, id: String, width: Int, height: Int, data: Map<String, String>, listener: BannerAdvLoadListenerInterface):
    BannerAdvInterface(context, id, width, height, data, listener), AppEventListener {

    companion object {
        private const val TEST_ADV_UNIT_ID = "/6499/example/banner"
        /**
         * Read in init, so it only affects banners constructed after it is set; nothing here
         * clears it.
         */
        var TEST_ADV_MODE = false

        fun setDebugMode(deviceId: String?) {
            TEST_ADV_MODE = true
            if (deviceId != null) {
                val configuration = RequestConfiguration.Builder().setTestDeviceIds(listOf(deviceId)).build()
                MobileAds.setRequestConfiguration(configuration)
            }
        }
    }

    lateinit var adView: AdManagerAdView

    /**
     * Declared above init so it is already initialized when init assigns it to the view; if moved
     * below init, the view would get a null listener.
     */
    val adListener = object: AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            listener.onAdFailed(this@GoogleBannerAdv, error.message)
        }
        override fun onAdLoaded() {
            super.onAdLoaded()
            listener.onAdLoaded(this@GoogleBannerAdv, adView)
        }
        override fun onAdOpened() {
            super.onAdOpened()
            Timber.i("AD OPENED")
        }
        override fun onAdClicked() {
            super.onAdClicked()
            Timber.i("AD CLICKED")
        }
    }

    init {
        adView = AdManagerAdView(context)
        adView.setAdSizes(AdSize(width, height))
        // With test mode on, getUnitId reports the test unit rather than id.
        adView.adUnitId = if (TEST_ADV_MODE) TEST_ADV_UNIT_ID else id
        adView.appEventListener = this
        adView.adListener = this.adListener
    }

    override fun load() {
        val adRequestBuilder = AdManagerAdRequest.Builder()
        if (!data.isEmpty()) {
            for ((key, value) in data) {
                adRequestBuilder.addCustomTargeting(key, value)
            }
        }
        val adRequest = adRequestBuilder.build()
        if (TEST_ADV_MODE) {
            if (adRequest.isTestDevice(context)) {
                Timber.i("ADV TEST DEVICE IS ENABLED")
            } else {
                Timber.e("ADV TEST DEVICE IS NOT ENABLED")
            }
        }
        adView.loadAd(adRequest)
    }

    /**
     * Each app event reaches the listener as a one-entry map of name to value.
     */
    override fun onAppEvent(eventName: String, eventValue: String) {
        listener.onDataReceived(this, mapOf(eventName to eventValue))
    }

    override fun getUnitId(): String {
        return adView.adUnitId
    }
}
