/*
 * Mutable user profile record; every field is non-null and has no default.
 */
package it.taldalor.edicola.models.remote

data class Profile(
    var sn: String,
    var givenName: String,
    var hashId: String,
    var userType: String,
    var profileId: String
)
