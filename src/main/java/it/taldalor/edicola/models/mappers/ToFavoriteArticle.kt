/*
 * Converts a flipper Favorite into a stored FavoriteArticle, optionally taking the newspaper,
 * edition and issue identity from a Timone. Each of those six fields prefers the Timone value and
 * falls back to the Favorite's own, and any string still null ends up empty.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.flipper.models.Favorite
import it.taldalor.flipper.models.Timone

/**
 * JvmName keeps this extension from clashing on the JVM with the top-level function of the same
 * parameters.
 */
@JvmName("favoriteToFavoriteArticle") fun Favorite.toFavoriteArticle(timone: Timone? = null): FavoriteArticle = toFavoriteArticle(this, timone)

fun toFavoriteArticle(favorite: Favorite, timone: Timone? = null): FavoriteArticle {

    // Fallback is per field, so a Timone with a set newspaper but a null edition gives the
    // Timone's newspaper and the favorite's edition.
    val favNewspaper = timone?.newspaper ?: favorite.newspaper
    val favNewspaperDescription = timone?.newspaperDescription ?: favorite.newspaper_description
    val favEdition = timone?.edition ?: favorite.edition
    val favEditionDescription = timone?.editionDescription ?: favorite.edition_description
    val favIssue = timone?.issue ?: favorite.issue
    val favIssueDescription = timone?.issueDescription ?: favorite.issue_description

    // page_number, article_id and read are copied as they are; only the string fields get the
    // empty-string default.
    return FavoriteArticle(
        ID = favorite.id,
        pathDB = favorite.pathDB?: "",
        newspaper = favNewspaper?: "",
        newspaper_description = favNewspaperDescription?: "",
        edition = favEdition?: "",
        edition_description = favEditionDescription?: "",
        issue = favIssue?: "",
        issue_description = favIssueDescription?: "",
        version = favorite.version?: "",
        page_number = favorite.page_number,
        article_id = favorite.article_id,
        headline = favorite.headline?: "",
        subhead = favorite.subhead?: "",
        subheading = favorite.subheading?: "",
        signature = favorite.signature?: "",
        path_image = favorite.pathImage?: "",
        section = favorite.section?: "",
        read = favorite.isRead,
        text = favorite.text?: "",
    )
}
