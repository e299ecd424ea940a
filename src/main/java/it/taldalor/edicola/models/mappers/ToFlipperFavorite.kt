/*
 * Copies a FavoriteArticle's fields back into a flipper Favorite, mirroring toFavoriteArticle
 * field by field so a favorite can move between the reader library and local storage.
 */
package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.flipper.models.Favorite

/**
 * JvmName prevents a JVM signature clash with the top-level overload taking a FavoriteArticle.
 */
@JvmName("favoriteArticleToFlipperFavorite") fun FavoriteArticle.toFlipperFavorite(): Favorite = toFlipperFavorite(this)

/**
 * The two models name two fields differently: path_image becomes pathImage and read becomes
 * isRead.
 */
fun toFlipperFavorite(favoriteArticle: FavoriteArticle): Favorite = Favorite().apply {
    id = favoriteArticle.ID
    pathDB = favoriteArticle.pathDB
    newspaper = favoriteArticle.newspaper
    newspaper_description = favoriteArticle.newspaper_description
    edition = favoriteArticle.edition
    edition_description = favoriteArticle.edition_description
    issue = favoriteArticle.issue
    issue_description = favoriteArticle.issue_description
    version = favoriteArticle.version
    page_number = favoriteArticle.page_number
    article_id = favoriteArticle.article_id
    headline = favoriteArticle.headline
    subhead = favoriteArticle.subhead
    subheading = favoriteArticle.subheading
    signature = favoriteArticle.signature
    pathImage = favoriteArticle.path_image
    section = favoriteArticle.section
    isRead = favoriteArticle.read
    text = favoriteArticle.text
}
