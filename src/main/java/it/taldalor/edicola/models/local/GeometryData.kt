/*
 * Pairs an article's geometry with its favorite-article record in one value.
 */
package it.taldalor.edicola.models.local

import it.taldalor.edicola.models.store.FavoriteArticle

data class GeometryData(
    val geometryElement: GeometryEssential,
    val favoriteArticle: FavoriteArticle
)
