package it.taldalor.edicola

import com.google.gson.reflect.TypeToken

class CustomDSApplicationGetWebTrekkKeysMapTypeClosure : TypeToken<Map<String, String>>()
