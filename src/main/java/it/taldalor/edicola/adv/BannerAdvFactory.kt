/*
 * Builds banner ads by provider type and destroys their views. For GOOGLE, getAdv reads DEVICE_ID
 * from the build config. When that id is non-empty and the debug-ad setting is on, it switches the
 * provider into test mode before constructing the banner, so the new banner already uses the test
 * unit. destroyAdv cleans up the view that a banner delivered to its listener.
 */
package it.taldalor.edicola.adv

import android.content.Context
import android.view.View

import com.google.android.gms.ads.admanager.AdManagerAdView

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.adv.google.GoogleBannerAdv
import it.taldalor.utils.Utils

class BannerAdvFactory {
    enum class AdvProviderType {
        GOOGLE
    }

    companion object {
        fun getAdv(type: AdvProviderType, context: Context, id: String, width: Int, height: Int, data: Map<String, String>, listener: BannerAdvLoadListenerInterface): BannerAdvInterface {
            when(type) {
                AdvProviderType.GOOGLE -> {
                    var deviceId = Utils.getBuildConfigValue("it.taldalor.edicolacustom", "DEVICE_ID") as String?
                    if (deviceId == null) deviceId = ""
                    if (deviceId != "") {
                        if (DSApplication.settings.DEBUG_ADV) {
                            setDebugMode(AdvProviderType.GOOGLE, deviceId)
                        }
                    }
                    return GoogleBannerAdv(context, id, width, height, data, listener)
                }
            }
        }

        fun setDebugMode(type: AdvProviderType, deviceId: String?) {
            when(type) {
                AdvProviderType.GOOGLE -> {
                    GoogleBannerAdv.setDebugMode(deviceId)
                }
                else -> {}
            }
        }

        /**
         * Returns true only when the view is a Google ad view and was destroyed; any other view is
         * left untouched and yields false.
         */
        fun destroyAdv(provider: BannerAdvFactory.AdvProviderType, view: View): Boolean {
            when(provider) {
                BannerAdvFactory.AdvProviderType.GOOGLE -> {
                    if (view is AdManagerAdView) {
                        view.destroy()
                        return true
                    }
                }
                else -> {}
            }
            return false
        }
    }
}
