/*
 * Wraps one AppNewsstand, which callers must null-check before use.
 */
package it.taldalor.edicola.models.remote

data class AppNewsstandResponse(
    var app_newsstand: AppNewsstand?
)
