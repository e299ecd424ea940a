/*
 * Base for provider banners: keeps the request parameters; load starts a request and getUnitId
 * reports the unit in use.
 */
package it.taldalor.edicola.adv

import android.content.Context

abstract class BannerAdvInterface(val context: Context, val id: String, val width: Int, val height: Int, val data: Map<String, String>, val listener: BannerAdvLoadListenerInterface) {
    abstract fun load()
    abstract fun getUnitId(): String
}
