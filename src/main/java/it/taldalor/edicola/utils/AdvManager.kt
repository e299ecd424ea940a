/*
 * Builds config map keys for ad units and turns matching entries into banner ads from the chosen
 * provider. A key is a placement prefix, a part name for unit id, size or counter, and an optional
 * suffix, so one map can hold several variants per placement. getBanner reads id and size for one
 * suffix, parses the size and passes both to BannerAdvFactory, while getBannerRecursive tries
 * suffixes in order and keeps the first banner made. Interstitial click thresholds come from a
 * positive service config variable first and fall back to the map's counter key.
 */
package it.taldalor.edicola.utils

import android.content.Context
import android.view.View
import android.webkit.WebView

import com.google.android.gms.ads.MobileAds

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface

import timber.log.Timber

class AdvManager(val context: Context, val provider: BannerAdvFactory.AdvProviderType) {
    companion object {
        /**
         * Every prefix ends with an underscore, so ADV_INTERSTITIAL_PREFIX is
         * "dfp_banner_interstitial_".
         */
        private val ADV_PREFIX = "dfp_banner" + "_"
        val ADV_BANNER_LOGO_PREFIX = ADV_PREFIX + "logo" + "_"
        val ADV_INTERSTITIAL_PREFIX = ADV_PREFIX + "interstitial" + "_"
        val ADV_EDICOLA_PREFIX = ADV_PREFIX + "edicola" + "_"
        val ADV_EXPANDABLE_PREFIX = ADV_PREFIX + "espandibile" + "_"
        val ADV_TAB_INTERSTITIAL_PREFIX = ADV_PREFIX + "tab_interstitial" + "_"
        val ADV_WEBVIEW_INTERSTITIAL_PREFIX = ADV_PREFIX + "webview_interstitial" + "_"

        val ID_KEY_PART = "unitid"
        val SIZE_KEY_PART = "wh"
        val COUNTER_KEY_PART = "counter"

        /**
         * The empty suffix selects the bare key with nothing appended.
         */
        val DEFAULT_SUFFIX = ""

        // Non-empty suffixes are joined to the key with a leading underscore
        private fun formatKeySuffix(suffix: String): String {
            var newSuffix = suffix
            if (newSuffix != "" && !newSuffix.startsWith("_")) newSuffix = "_$newSuffix"
            return newSuffix
        }

        /**
         * Prefix "dfp_banner_logo_" with suffix "tablet" gives "dfp_banner_logo_unitid_tablet";
         * with the default suffix it gives "dfp_banner_logo_unitid".
         */
        private fun getBannerIdConfigKey(unitIdPrefix: String, suffix: String): String {
            return unitIdPrefix + ID_KEY_PART + formatKeySuffix(suffix)
        }

        private fun getBannerSizeConfigKey(unitIdPrefix: String, suffix: String): String {
            return unitIdPrefix + SIZE_KEY_PART + formatKeySuffix(suffix)
        }

        /**
         * Counter keys take no suffix: "dfp_banner_interstitial_" gives
         * "dfp_banner_interstitial_counter".
         */
        private fun getBannerCounterConfigKey(unitIdPrefix: String): String {
            return unitIdPrefix + COUNTER_KEY_PART
        }

        val BANNER_FIELD_ID = "id"
        val BANNER_FIELD_SIZE = "size"

        /**
         * Returns null unless both the id and the size key exist, so callers can rely on both
         * entries being present.
         */
        fun getBannerInfo(configMap: Map<String, String>, unitIdPrefix: String, suffix: String = DEFAULT_SUFFIX): Map<String, String?>? {
            if (hasBannerInfo(configMap, unitIdPrefix, suffix)) {
                return mapOf(
                        BANNER_FIELD_ID to configMap[getBannerIdConfigKey(unitIdPrefix, suffix)],
                        BANNER_FIELD_SIZE to configMap[getBannerSizeConfigKey(unitIdPrefix, suffix)]
                )
            }
            return null
        }

        fun hasBannerInfo(configMap: Map<String, String>, unitIdPrefix: String, suffix: String = DEFAULT_SUFFIX): Boolean {
            return configMap.containsKey(getBannerIdConfigKey(unitIdPrefix, suffix)) && configMap.containsKey(getBannerSizeConfigKey(unitIdPrefix, suffix))
        }

        fun getUrlClicksThreshold(configMap: Map<String, String>, prefix: String) : Int? {
            val serviceVar = DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_WEBVIEW_INTERSTITIAL_COUNTER)
            // A non-numeric service value makes toInt throw NumberFormatException; zero or
            // negative values are skipped in favour of the map counter, so "5" returns 5 while "0"
            // reads the map.
            val serviceIntersVal = if (serviceVar == "") null else serviceVar.toInt()
            if ((serviceIntersVal != null) && (serviceIntersVal > 0)) return serviceIntersVal

            // Null when the counter key is absent; a non-numeric map value also throws in toInt.
            return configMap[getBannerCounterConfigKey(prefix)]?.toInt()

        }

        /**
         * Resolves the same way as getUrlClicksThreshold but reads the tab interstitial service
         * variable.
         */
        fun getTabClicksThreshold(configMap: Map<String, String>, prefix: String) : Int? {
            val serviceVar = DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_TAB_INTERSTITIAL_COUNTER)
            val serviceIntersVal = if (serviceVar == "") null else serviceVar.toInt()
            if ((serviceIntersVal != null) && (serviceIntersVal > 0)) return serviceIntersVal

            return configMap[getBannerCounterConfigKey(prefix)]?.toInt()
        }

    }

    /**
     * Default for the data argument of getBanner and getBannerRecursive; it is read at each call,
     * so a change applies to later requests.
     */
    var customData: Map<String, String>? = null
    var defaultSuffix = DEFAULT_SUFFIX

    /**
     * Returns null when keys are missing; otherwise it returns whatever BannerAdvFactory.getAdv
     * gives.
     */
    fun getBanner(configMap: Map<String, String>, prefix: String, suffix: String, listener: BannerAdvLoadListenerInterface, data: Map<String, String> = customData ?: emptyMap()): BannerAdvInterface? {
        val bannerInfo = getBannerInfo(configMap, prefix, suffix)
        if (bannerInfo != null) {
            val bannerId = bannerInfo[BANNER_FIELD_ID]
            val bannerSize = bannerInfo[BANNER_FIELD_SIZE]
            if ((bannerId != null) && (bannerSize != null)) {
                // Size is given as "WxH" or "W,H"
                val sizeElements = bannerSize.split(if (bannerSize.contains("x")) "x" else ",")
                Timber.i("ADV UNIT ID  TO LOAD IS = %s FOR TYPE %s", bannerId, prefix + ID_KEY_PART)
                Timber.i("ADV CUSTOM DATA = %s", data)
                return BannerAdvFactory.getAdv(provider, context, bannerId, sizeElements[0].toInt(), sizeElements[1].toInt(), data, listener)
            }
        }
        return null
    }

    fun getBannerRecursive(configMap: Map<String, String>, prefix: String, suffixes: Array<String>, listener: BannerAdvLoadListenerInterface, data: Map<String, String> = customData ?: emptyMap()): BannerAdvInterface? {
        // Suffix order sets priority: with "tablet" then "", a tablet unit is tried before the
        // generic one, and a missing entry or null banner moves on to the next suffix.
        for (suffix in suffixes) {
            val bannerInfo = getBannerInfo(configMap, prefix, suffix)
            if (bannerInfo != null) {
                val fbAdv = getBanner(configMap, prefix, suffix, listener, data)
                if (fbAdv != null) return fbAdv
            }
        }
        return null
    }

    fun destroyAdv(view: View): Boolean = BannerAdvFactory.destroyAdv(provider, view)

    fun registerWebView(innerWebView: WebView) {
        when (provider) {
            // Only the Google provider registers the WebView with MobileAds; every other provider
            // leaves it untouched.
            BannerAdvFactory.AdvProviderType.GOOGLE -> MobileAds.registerWebView(innerWebView)
            else -> {}
        }
    }
}
