/*
 * Parses a Gson JsonElement into an AuthResponse by turning it back into JSON text and reading
 * that text with Gson. Parse failures are reported to Crashlytics and come back as null.
 */
package it.taldalor.edicola.models.mappers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import it.taldalor.edicola.models.remote.AuthResponse

@JvmName("jsonElementToAuthResponse") fun JsonElement.toAuthResponse(): AuthResponse? = toAuthResponse(this)

fun toAuthResponse(jsonElement: JsonElement): AuthResponse? {
    return try {
        Gson().fromJson(jsonElement.toString(), AuthResponse::class.java)
    } catch (e: IllegalStateException) {
        // Both failure branches record the exception and return null, so callers must handle a
        // missing AuthResponse.
        FirebaseCrashlytics.getInstance().recordException(e)
        null
    } catch (e: JsonSyntaxException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        null
    }
}
