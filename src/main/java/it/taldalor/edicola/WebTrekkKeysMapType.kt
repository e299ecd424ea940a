package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

/**
 * A TypeToken subclass giving Gson the Map<String, String> type at runtime.
 */
class WebTrekkKeysMapType : TypeToken<Map<String, String>>()
