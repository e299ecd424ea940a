package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

/**
 * Keeps the Map<String, String> type at runtime so Gson can fill a map of strings.
 */
class AnalyticsKeysMapType : TypeToken<Map<String, String>>()
