/*
 * Builds paywall URLs from a template that each subclass supplies. The base class swaps the hash
 * placeholder for the settings hash, URL-encoded, and then runs the result through the settings'
 * gateway-parameter replacement. It passes empty edition and issue for the base URL and the given
 * values for an issue URL.
 */
package it.taldalor.edicola.utils

import android.app.Application

import it.taldalor.edicola.DSApplication

import java.net.URLEncoder

import kotlin.text.Charsets

abstract class PaymentsHandler(application: Application){

    val application: Application

    init {
        this.application = application
    }

    abstract fun paymentLandingPageRegExp() : String

    abstract fun getTemplatePaywallUrl() : String

    /**
     * String.replace swaps every occurrence of this literal in the template, not only the first
     * one.
     */
    val UUID_HASH_PLACEHOLDER = "{uuidHash}"

    fun getBasePaywallUrl() : String {
        return DSApplication.settings.replaceAPNGatewayParams(replaceHashUrlEncoded(getTemplatePaywallUrl(), DSApplication.settings.hash), "", "")
    }

    fun getPaywallUrlForIssue(edition: String, issue: String) : String {
        return DSApplication.settings.replaceAPNGatewayParams(replaceHashUrlEncoded(getTemplatePaywallUrl(), DSApplication.settings.hash), edition, issue)
    }

    private fun replaceHashUrlEncoded(baseUrl: String, hash: String?): String {
        // URLEncoder uses form encoding in UTF-8, so a space becomes '+' and reserved characters
        // become percent escapes.
        return baseUrl.replace(UUID_HASH_PLACEHOLDER, URLEncoder.encode(hash, Charsets.UTF_8.name()))
    }

}
