/*
 * Wraps a list of ServiceItem entries; the list itself may be null as well as empty.
 */
package it.taldalor.edicola.models.remote

data class ServiceResponse (
    var service: List<ServiceItem>?
)
