package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

class CustomDSApplicationGetAnalyticsElementsMapTypeClosure : TypeToken<Map<String, String>>()
