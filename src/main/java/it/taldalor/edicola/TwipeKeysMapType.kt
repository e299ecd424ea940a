package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

/**
 * The Map<String, String> type survives erasure through this subclass, for Gson parsing.
 */
class TwipeKeysMapType : TypeToken<Map<String, String>>()
