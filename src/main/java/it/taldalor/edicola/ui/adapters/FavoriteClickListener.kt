/*
 * Callback for a tapped favorite, given the cell, its position and the article.
 */
package it.taldalor.edicola.ui.adapters

import android.view.View

import it.taldalor.edicola.models.store.FavoriteArticle

interface FavoriteClickListener {
    fun onFavoriteClick(view: View?, position: Int, favoriteArticle: FavoriteArticle?)
}
