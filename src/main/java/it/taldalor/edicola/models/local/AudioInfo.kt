/*
 * Audio record whose two ids are required; title, author, duration and image may be null.
 */
package it.taldalor.edicola.models.local

data class AudioInfo(
    val playerId: String,
    val audioId: String,
    val title: String?,
    val author: String?,
    val duration: String?,
    val image: String?
)
