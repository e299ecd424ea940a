/*
 * Receives a banner's loaded view, its failure message, or key-value data pushed from the ad.
 */
package it.taldalor.edicola.adv

import android.view.View

interface BannerAdvLoadListenerInterface {
    fun onAdLoaded(adv: BannerAdvInterface, view: View)
    fun onAdFailed(adv: BannerAdvInterface, error: String)
    fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>)
}
