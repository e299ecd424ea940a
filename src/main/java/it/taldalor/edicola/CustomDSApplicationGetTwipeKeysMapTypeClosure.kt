package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

class CustomDSApplicationGetTwipeKeysMapTypeClosure : TypeToken<Map<String, String>>()
