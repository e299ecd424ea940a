package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken keeps Map<String, String> at runtime, so Gson can read a JSON object into
 * a string map.
 */
class AnalyticsElementsMapType : TypeToken<Map<String, String>>()
