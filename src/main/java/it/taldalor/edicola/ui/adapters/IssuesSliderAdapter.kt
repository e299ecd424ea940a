/*
 * Horizontal RecyclerView adapter for issue covers. onCreateViewHolder sizes each item as a share
 * of the parent's width, and onBindViewHolder hands the issue to updateView. updateView chooses
 * the cover resolution from settings and loads it with Glide. ViewHolder sends item clicks, with
 * the issue at the holder's current adapter position, to the optional listener.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.ViewIssue

import timber.log.Timber

class IssuesSliderAdapter(context: Context?, data: List<ViewIssue>) :
    RecyclerView.Adapter<IssuesSliderAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: IssueClickListener? = null
    private val mData: List<ViewIssue> = data

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // With parent width 1020 and 5 issues, each item is 1020 / 3.4 = 300 wide; with 2 issues
        // it is 510, so fewer than four covers fill the row.
        val items: Double

        // show at most about three and a half covers at once
        items =
            when {
                (mData.size > 3) -> 3.4
                else ->
                    mData.size.toDouble()
            }

        // If the parent has not been laid out yet, its width is 0 and so is every item width.
        val itemWidth = Math.round(parent.width / items).toInt()

        // Inflating against the parent without attaching gives the view layout params of the
        // parent's type, which the next lines rely on.
        val view = mInflater.inflate(R.layout.pager_issue_item, parent, false)
        val layoutParams = view.layoutParams
        layoutParams.width = itemWidth
        view.layoutParams = layoutParams
        // The 50-pixel side padding sits inside the computed width and narrows the visible cover.
        view.setPadding(50, 0, 50, 0)

        return ViewHolder(view)
    }

    private fun updateView(holder: ViewHolder, issue: ViewIssue?) {
        // A null issue leaves the holder showing whatever it was last bound to.
        issue?.run {
            holder.issueName.text = issue.issueDescription

            var full =
                when {
                    // High-density setting selects the 2x cover; otherwise the standard high cover
                    // is used.
                    DSApplication.settings.isXHigh -> {
                        DSApplication.settings.urlStaticFiles + issue.coverHigh2x
                    }
                    else -> {
                        DSApplication.settings.urlStaticFiles + issue.coverHigh
                    }
                }

            Timber.i("URL COVER %s", full)

            val url = GlideUrl(
                full,
                LazyHeaders.Builder()
                    .addHeader("User-Agent", DSApplication.settings.appId).build()
            )

            GlideApp.with(holder.imgCover.context)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.img_cover_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(holder.imgCover)
        }
    }

    // binds the data to the view and textview in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val issue = mData[position]
        updateView(holder, issue)
    }

    override fun getItemCount(): Int = mData.size

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var imgCover: ImageView = itemView.findViewById<ImageView>(R.id.pager_item_img_cover)
        var issueName: TextView = itemView.findViewById<TextView>(R.id.pager_item_title_txt)
        var progressBarCover: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar_cover)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is read at click time, so it reflects moves since binding.
            val issue = mData[adapterPosition]
            Timber.i("ISSUE SELECTED %s", issue)
            if (mClickListener != null) {
                mClickListener!!.onIssueClick(view, adapterPosition, issue)
            }
        }
    }

    /**
     * Returns the issue field of the item at index i, not the whole ViewIssue.
     */
    fun getItem(i: Int): String {
        return mData[i].issue
    }

    /**
     * Passing null removes the listener, after which clicks are only logged.
     */
    fun setClickListener(itemClickListener: IssueClickListener?) {
        mClickListener = itemClickListener
    }
}
