/*
 * Shows issues as grid cells with a formatted title, a description, a cover image and an optional
 * selection checkbox, and reports cover taps and checkbox taps to two separate listeners. A cover
 * loads from a local file when the issue has a cover path, and otherwise from the static files URL
 * with the app id sent as User-Agent. Selection is not stored here. The checkbox state is read
 * from a map passed to setDataSelected and keyed by each issue's toString(). To see a change, the
 * caller must update that map after onIssueSelected and pass it back.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.utils.Utils

import java.io.File
import java.util.Locale

class IssuesGridAdapter(
	context: Context?,
	private val mData: List<ViewIssue>,
	private val mShowItemsSelectable: Boolean
) :
        RecyclerView.Adapter<IssuesGridAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mIssueClickedListener: IssueClickListener? = null
	private var mIssueSelectedListener: IssueSelectedListener? = null
	/**
	 * This map stays empty until setDataSelected is called, so every checkbox starts unchecked.
	 */
	private var mDataSelected: Map<String, ViewIssue> = mapOf()

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.grid_issues_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the views in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val current = mData[position]
        holder.title.text = Utils.formatIssue(current.issue, "EEEE", Locale.ITALIAN)
        holder.subTitle.text = current.issueDescription
		// When selection is off, the checkbox is hidden with GONE rather than INVISIBLE, so it
		// takes no space in the cell.
		holder.checkbox.visibility = if (mShowItemsSelectable) View.VISIBLE else View.GONE
		// The checked state is reset from the map on every bind, so a recycled cell never keeps a
		// tick from another issue.
		holder.checkbox.isChecked = mDataSelected.containsKey(current.toString())

        val url: String = DSApplication.settings.urlStaticFiles + current.coverHigh2x
        val path: String = current.coverPath
        val w: Double = current.coverWidth
        val h: Double = current.coverHeight
        // An empty cover path means there is no local file, so the cover comes from the web. Only
        // on this path is the image view resized from the issue's cover width and height.
        if (path == "") { // Prendo la cover dal web
            val glideUrl = GlideUrl(
                url, LazyHeaders.Builder()
                    .addHeader("User-Agent", DSApplication.settings.appId)
                    .build()
            )
            GlideApp.with(holder.imgCover.context)
                .asBitmap()
                .load(glideUrl)
                .placeholder(R.drawable.img_cover_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(holder.imgCover)
            Utils.resizeHeightImageView(holder.imgCover, w, h)
        } else {
            GlideApp.with(holder.imgCover.context)
                .load(File(path))
                .into(holder.imgCover)
        }
    }

    // total number of cells
    override fun getItemCount(): Int {
        return mData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.item_title)
        var subTitle: TextView = itemView.findViewById(R.id.item_subtitle)
        var imgCover: ImageView = itemView.findViewById(R.id.item_cover)
		var checkbox : CheckBox = itemView.findViewById(R.id.checkbox)

        init {
            // Taps on the cover and taps on the checkbox go to different listeners. Each listener
            // reads the position and item at tap time.
            imgCover.setOnClickListener {
                mIssueClickedListener?.onIssueClick(it, adapterPosition, getItem(adapterPosition))
            }
			checkbox.setOnClickListener {
				mIssueSelectedListener?.onIssueSelected(it, adapterPosition, getItem(adapterPosition))
			}
        }
    }

    fun getItem(i: Int): ViewIssue {
        return mData[i]
    }

    fun setClickListener(issueClickListener: IssueClickListener?) {
        mIssueClickedListener = issueClickListener
    }

	interface IssueSelectedListener {
		fun onIssueSelected(view: View?, position: Int, issue: ViewIssue?)
	}
	fun setSelectionListener(issueSelectedListener: IssueSelectedListener?) {
		mIssueSelectedListener = issueSelectedListener
	}

	fun setDataSelected(dataSelected: Map<String, ViewIssue>) {
        mDataSelected = dataSelected
        notifyDataSetChanged()
    }

}
