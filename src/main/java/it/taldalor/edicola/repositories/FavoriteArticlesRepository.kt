/*
 * Keeps the user's favorite articles in ConfigurationDB and flips each one between saved and
 * removed. Listing treats a missing database as empty. The check and toggle calls need it to be
 * present.
 */
package it.taldalor.edicola.repositories

import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.store.FavoriteArticle
import javax.inject.Inject

class FavoriteArticlesRepository @Inject constructor(
    private val db: ConfigurationDB?
) {

    fun getAllFavoriteArticles(): List<FavoriteArticle> {
        return db?.loadFavorites()?: listOf()
    }

    fun isFavorite(favoriteArticle: FavoriteArticle): Boolean {
        // Throws if the database is null, unlike getAllFavoriteArticles.
        return db!!.isFavoriteInArchive(favoriteArticle)
    }

    /**
     * Returns the new state: true if the article was just inserted, false if it was just deleted.
     */
    fun toggleFavoriteArticle(favoriteArticle: FavoriteArticle) : Boolean {
        return if(!db!!.isFavoriteInArchive(favoriteArticle)) {
            db.insertFavorite(favoriteArticle)
            true
        } else {
            db.deleteFavorite(favoriteArticle)
            false
        }
    }
}
