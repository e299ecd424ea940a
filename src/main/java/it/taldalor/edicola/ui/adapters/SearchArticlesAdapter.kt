/*
 * Lists favorite articles as title and description rows, turning their HTML fields into plain text
 * for display. setFavorites swaps in a new list and redraws every row. A tap passes the holder's
 * position and the article at that position to the registered FavoriteClickListener.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.store.FavoriteArticle
import org.jsoup.Jsoup

class SearchArticlesAdapter(context: Context?, data: List<FavoriteArticle>) : RecyclerView.Adapter<SearchArticlesAdapter.ViewHolder>() {
    private var mData: List<FavoriteArticle> = data
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mFavoriteClickListener: FavoriteClickListener? = null

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.favorite_title)
        var description: TextView = itemView.findViewById(R.id.favorite_description)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Uses adapterPosition at click time, so the article handed over matches the current
            // mData even after setFavorites.
            mFavoriteClickListener?.onFavoriteClick(v, adapterPosition, mData[adapterPosition])
        }
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchArticlesAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_articles_item, parent, false)

        return ViewHolder(view)
    }

    // binds the data to the view and textview in each row
    override fun onBindViewHolder(holder: SearchArticlesAdapter.ViewHolder, position: Int) {
        val favorite = mData[position]
        // Jsoup parses the stored HTML and text() keeps only its visible text. The subheading
        // fills the title and the headline fills the description.
        holder.title.text = Jsoup.parse(favorite.subheading).text()
        holder.description.text = Jsoup.parse(favorite.headline).text()
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Replaces the list outright rather than merging, and notifies a full change, so every visible
     * row is rebound.
     */
    fun setFavorites(favoriteArticles: List<FavoriteArticle>) {
        mData = favoriteArticles
        notifyDataSetChanged()
    }

    fun setOnFavoriteClickListener(favoriteClickedListener: FavoriteClickListener?) {
        mFavoriteClickListener = favoriteClickedListener
    }
}
