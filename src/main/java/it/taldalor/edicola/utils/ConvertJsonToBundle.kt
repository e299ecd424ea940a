/*
 * Copies a JSONObject's entries into an Android Bundle, putting each value by its runtime type and
 * turning nested objects into nested Bundles.
 */
package it.taldalor.edicola.utils

import android.os.Bundle

import org.json.JSONException
import org.json.JSONObject

/**
 * Converts a JSONObject to a Bundle.
 *
 * @param json The JSONObject to be converted.
 * @return The converted Bundle.
 */
fun convertJsonToBundle(json: JSONObject): Bundle {
    val bundle = Bundle()

    try {
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json[key]

            // Dispatch is on the runtime class name, so unlisted types such as JSONArray are
            // stored as a string holding only their class name, for example "JSONArray".
            when (value.javaClass.simpleName) {
                "String" -> bundle.putString(key, value as String)
                "Integer" -> bundle.putInt(key, value as Int)
                "Long" -> bundle.putLong(key, value as Long)
                "Float" -> bundle.putFloat(key, value as Float)
                "Boolean" -> bundle.putBoolean(key, value as Boolean)
                "JSONObject" -> bundle.putBundle(key, convertJsonToBundle(value as JSONObject))
                "Double" -> bundle.putDouble(key, value as Double)
                else -> bundle.putString(key, value::class.java.simpleName)
            }
        }
    } catch (e: JSONException) {
        // A JSONException ends the loop early, and the entries copied so far are still returned.
        e.printStackTrace()
    }

    return bundle
}
