/*
 * Maps each service name to its value, falling back to its url or empty; a null list yields an
 * empty map.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.ServiceResponse

fun toConfigMap(services: ServiceResponse): Map<String, String> {
    return services.service
        ?.map { it.name to (it.value ?: it.url.orEmpty()) }
        ?.toMap() ?: mapOf()
}
