package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

class CustomDSApplicationGetAnalyticsKeysMapTypeClosure : TypeToken<Map<String, String>>()
