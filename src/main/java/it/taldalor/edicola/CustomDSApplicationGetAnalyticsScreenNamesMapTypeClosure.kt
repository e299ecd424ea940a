package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

class CustomDSApplicationGetAnalyticsScreenNamesMapTypeClosure : TypeToken<Map<String, String>>()
