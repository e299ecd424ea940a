/*
 * Shows saved favorite articles as rows with a plain-text title and an HTML-formatted description,
 * and reports row taps together with the tapped article. The list can be swapped through
 * setFavorites, which redraws every row. The click path reads whichever list is current at the
 * tapped position.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import it.taldalor.edicola.R
import it.taldalor.edicola.models.store.FavoriteArticle

import org.jsoup.Jsoup

class FavoritesArticlesAdapter(
	context: Context?,
	private var mData: List<FavoriteArticle>
) : RecyclerView.Adapter<FavoritesArticlesAdapter.ViewHolder>() {

	private val mInflater: LayoutInflater = LayoutInflater.from(context)
	private var mFavoriteClickListener: FavoriteClickListener? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.favorites_articles_item, parent, false)
		return ViewHolder(view)
	}

	override fun getItemCount(): Int {
		return mData.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val favoriteArticle = mData[position]
		// The title comes from the headline, or from the article text when the headline is empty.
		// Either one is parsed by Jsoup and only its visible text is kept, so no markup shows.
		// When both are empty the title is cleared, which matters because holders are reused.
		if(favoriteArticle.headline != "") {
			holder.title.text = Jsoup.parse(favoriteArticle.headline).text()
		} else if(favoriteArticle.text != "") {
			holder.title.text = Jsoup.parse(favoriteArticle.text).text()
		} else {
			holder.title.text = ""
		}

		// The favorite_description string is a format with two arguments, filled with the issue
		// description and then the edition description. The result is rendered as HTML.
		holder.description.text = HtmlCompat.fromHtml(
			String.format(
				holder.itemView.context.getString(R.string.favorite_description),
				favoriteArticle.issue_description,
				favoriteArticle.edition_description
			), HtmlCompat.FROM_HTML_MODE_LEGACY
		)
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
		var title : TextView = itemView.findViewById(R.id.favorite_title)
		var description : TextView = itemView.findViewById(R.id.favorite_description)

		init {
			itemView.setOnClickListener(this)
		}

		override fun onClick(view: View?) {
			mFavoriteClickListener?.let {
				it.onFavoriteClick(view, adapterPosition, mData[adapterPosition])
			}
		}
	}

	fun setFavorites(favoriteArticles: List<FavoriteArticle>) {
        this.mData = favoriteArticles
        notifyDataSetChanged()
    }

	fun setOnFavoriteClickListener(favoriteClickedListener: FavoriteClickListener?) {
		this.mFavoriteClickListener = favoriteClickedListener
	}

}
