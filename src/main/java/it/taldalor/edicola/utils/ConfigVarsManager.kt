/*
 * Resolves string settings by looking first in a flat services map, then in a named section of a
 * nested config map. Lookups that find nothing give an empty string, and getServiceVarWithFallback
 * tries a second key when the first gives one.
 */
package it.taldalor.edicola.utils

class ConfigVarsManager(val services: Map<String,String>,
                        val configMap: Map<String, Any?>,
                        val suffix: String,
                        val defaultSection: String) {

    fun getServiceVar(key: String, sectionKey: String = defaultSection): String {
        return services[key] ?: (getConfigVarAsString(sectionKey, key) ?: "")
    }

    fun getConfigVarAsString(sectionKey: String, key: String): String? {
        // Non-string values, such as numbers or nested maps, become null here and so read as
        // missing.
        return getConfigVar(sectionKey,key)?.let { it as?String }
    }

    fun getConfigVar(sectionKey: String, key: String): Any?{
        return getConfigSectionVar(configMap[sectionKey] as Map<String, Any?>?,key)
    }

    fun getConfigSectionVar(section: Map<String, Any?>?, key: String) : Any? {
        // A suffixed key beats the plain key: with suffix "_dev", "url_dev" wins over "url" when
        // both exist. A missing section gives null.
        return section?.let { it[key + suffix] ?: it[key] }
    }

    fun getServiceVarWithFallback(key: String, fallbackKey: String): String {
        val keyValue = getServiceVar(key)
        return if(keyValue=="")
            getServiceVar(fallbackKey)
        else
            keyValue
    }
}
