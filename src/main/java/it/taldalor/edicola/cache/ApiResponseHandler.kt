/*
 * Caches API responses as Gson JSON in a private SharedPreferences file and serves them back when
 * a fresh response is missing. handleResponse stores non-null data and returns it, or falls back
 * to the last stored copy under the same key and tag.
 */
package it.taldalor.edicola.cache

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import it.taldalor.utils.Utils

class ApiResponseHandler(val context: Context) {
    companion object {
        val CACHE_PREFERENCES_KEY = "api_responses_cache"
    }
    private val cachePreferences = context.getSharedPreferences(CACHE_PREFERENCES_KEY, Context.MODE_PRIVATE)
    private fun _saveData(key: String, json: String) {
        val prefEditor = cachePreferences.edit()
        prefEditor.putString(key, json)
        prefEditor.apply()
    }
    private fun _getData(key: String): String? {
        return cachePreferences.getString(key, null)
    }
    /**
     * An empty tag uses the key as is; otherwise key "feed" with tag "Sport" becomes "feed_" plus
     * the normalized tag.
     */
    private fun keyWithTag(key: String, tag: String = "") = if (tag != "") key + "_" + Utils.normalizeStringWithOption(tag, true) else key
    fun <T> handleResponse(key: String, data: T?, classOfT: Class<T>, tag: String = ""): T? {
        return if (data != null) {
            saveResponse(key, tag, data)
            data
        } else {
            getResponse(key, tag, classOfT)
        }
    }
    fun <T> saveResponse(key: String, tag: String = "", data: T) {
        val theKey = keyWithTag(key, tag)
        val json = Gson().toJson(data)
        _saveData(theKey, json)
    }
    fun <T> getResponse(key: String, tag: String = "", classOfT: Class<T>): T? {
        val theKey = keyWithTag(key, tag)
        val json = _getData(theKey)
        val gson = Gson()
        // With nothing stored the JSON is null, and Gson returns null.
        return gson.fromJson(json, classOfT)
    }
}
