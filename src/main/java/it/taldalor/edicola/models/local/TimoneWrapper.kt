/*
 * Builds relative storage paths for one issue from a TimoneApi's newspaper, issue and edition
 * codes. Every path joins the codes with "/", so for codes A, B and C the base is "A/B/C/".
 * Because the codes are joined with String plus, a missing code becomes the text "null" in that
 * segment.
 */
package it.taldalor.edicola.models.local

import it.taldalor.edicola.models.remote.TimoneApi

class TimoneWrapper(private val apiTimoneApi: TimoneApi) {
    val relativePath : String get() {
        return apiTimoneApi.newspaper?.code + "/" +
                apiTimoneApi.issue?.code + "/" +
                apiTimoneApi.edition?.code + "/"
    }

    /**
     * Appends the version and a slash to the base path, giving "A/B/C/v/" for version v.
     */
    val relativeVersionedPath : String get() {
        return relativePath + apiTimoneApi.version + "/"

    }

    /**
     * Same segments as relativePath but ends with three slashes, giving "A/B/C///".
     */
    val relativePathStrangeFormat : String get() {
        return apiTimoneApi.newspaper?.code + "/" +
                apiTimoneApi.issue?.code + "/" +
                apiTimoneApi.edition?.code + "///"
    }
}
