package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

/**
 * A TypeToken subclass, so Gson knows at runtime that the target is Map<String, String>.
 */
class AnalyticsScreenNamesMapType : TypeToken<Map<String, String>>()
