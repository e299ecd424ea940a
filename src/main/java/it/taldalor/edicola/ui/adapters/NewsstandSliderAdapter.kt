/*
 * Shows a horizontal strip of newsstand rows, one card per inner list of editions, each with a
 * cover image and, when a row has several editions, a spinner for choosing between them. The
 * edition chosen for each row is kept in two places: the in-memory map mSelectedEditionsPositions
 * and an edition-identifier map kept through PreferencesManager. getSelectedEditionPosition reads
 * both when a row is bound. setSelectedEditionPosition writes both when the spinner changes.
 * updateItem then fills the card from the chosen edition's first issue and loads its cover through
 * Glide with a User-Agent header.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.utils.PreferencesManager
import timber.log.Timber

class NewsstandSliderAdapter(context: Context?, data: List<List<ViewEdition>>) : RecyclerView.Adapter<NewsstandSliderAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mData: List<List<ViewEdition>> = data
    /**
     * Row position to chosen edition index, set only by setSelectedEditionPosition; it overrides
     * the persisted choice while this adapter lives.
     */
    private val mSelectedEditionsPositions = HashMap<Int, Int>()
    private var mContext: Context? = context
    private var mClickListener: IssueClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsstandSliderAdapter.ViewHolder {
        // With more than three rows each card is sized so about 3.4 fit across the parent, e.g. a
        // 1020 px parent gives 300 px cards; with three or fewer rows the cards split the width
        // evenly.
        val ratio = if (mData.size > 3) 3.4 else mData.size.toDouble()
        val itemWidth = Math.round(parent.width / ratio).toInt()

        val view = mInflater.inflate(R.layout.pager_newsstand_item, parent, false).apply {
            layoutParams = layoutParams.apply {
                width = itemWidth
            }
            setPadding(50,0,50,0)
        }
        return ViewHolder(view)
    }

    /**
     * Resolves the edition index to show for a row. The persisted identifier for that row is
     * looked up in the row's editions, falling back to 0 when it is absent or unmatched. An
     * in-memory entry wins over it. Example: stored "B" with editions [A, B, C] gives 1, but an
     * in-memory entry of 2 gives 2.
     */
    private fun getSelectedEditionPosition(position: Int): Int {
        val selectedEditionsMap = mContext?.let { PreferencesManager.getSelectedEditionsMap(it) }
        val selectedIdentifier = selectedEditionsMap?.get(position) ?: ""
        var selectedEditionPosition = 0

        if (mData.size > position) {
            selectedEditionPosition = mData[position].indexOfFirst { it.edition == selectedIdentifier }
            if (selectedEditionPosition < 0) selectedEditionPosition = 0
        }
        if (mSelectedEditionsPositions[position] != null) {
            selectedEditionPosition = mSelectedEditionsPositions[position]!!
        }
        return selectedEditionPosition
    }

    /**
     * Both indices must be valid for mData, since the edition is read directly by index. The
     * edition identifier is persisted under the row position so the choice can be restored later.
     */
    fun setSelectedEditionPosition(position: Int, selectedEditionPosition: Int) {
        mSelectedEditionsPositions[position] = selectedEditionPosition
        val selectedEditionsMap = (mContext?.let { PreferencesManager.getSelectedEditionsMap(it).toMutableMap() }
                ?: mutableMapOf())
        val selectedEdition = mData[position][selectedEditionPosition]
        selectedEditionsMap[position] = selectedEdition.edition

        mContext?.let { PreferencesManager.setSelectedEditionsMap(it, selectedEditionsMap) }
    }

    /**
     * Does nothing when issue is null, so the holder keeps whatever it showed before. A single
     * edition shows its name as text. Several editions show the spinner and its icon instead.
     */
    fun updateItem(holder: NewsstandSliderAdapter.ViewHolder, position: Int, issue: ViewIssue?, editionsSize: Int, editionDescription: String?) {
        if (issue != null) {
            holder.editionName.visibility = if (editionsSize == 1) View.VISIBLE else View.GONE
            holder.editionName.text = editionDescription ?: ""

            holder.editionsSelectorList.visibility = if (editionsSize > 1) View.VISIBLE else View.GONE
            holder.editionsSelectorListIcon.visibility = if (editionsSize > 1) View.VISIBLE else View.GONE

            // The listener captures this call's position and issue, so rebinding replaces it with
            // the current values.
            holder.imgCover.setOnClickListener {
                mClickListener?.onIssueClick(it, position, issue)
            }
            val coverUrl = "${DSApplication.settings.urlStaticFiles}${issue.coverHigh2x}"
            Timber.i("URL COVER SLIDER %s", coverUrl)
            // The header is added lazily to the cover request, sending the app id as User-Agent.
            val glideUrl = GlideUrl(coverUrl, LazyHeaders.Builder()
                    .addHeader("User-Agent", DSApplication.settings.appId)
                    .build())
            GlideApp.with(holder.imgCover.context)
                    .asBitmap()
                    .load(glideUrl)
                    .placeholder(R.drawable.img_cover_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate()
                    .into(holder.imgCover)
        }
    }

    // binds the data to the view and textview in each row
    override fun onBindViewHolder(holder: NewsstandSliderAdapter.ViewHolder, position: Int) {
        val newsstandPosition = position
        val editions = mData[position]
        // Uses the same resolution as a fresh bind, so a recycled card shows the choice made
        // earlier for this row.
        var selectedEditionPosition = getSelectedEditionPosition(position)

        val selectedEdition = editions[selectedEditionPosition]

        // An edition with no issues leaves issue null, and updateItem then skips filling the card.
        var issue: ViewIssue? = null
        if (selectedEdition.issues.isNotEmpty()) {
            issue = selectedEdition.issues[0]
        }
        val editionsCount = editions.size
        val arrayAdapter = ViewEditionArrayAdapter(holder.editionsSelectorList.context, R.layout.view_spinner_item, android.R.id.text1, editions)
        holder.editionsSelectorList.adapter = arrayAdapter
        // Setting the selection without animation before assigning the listener means this initial
        // selection happens while no listener from this bind is attached.
        holder.editionsSelectorList.setSelection(selectedEditionPosition, false)
        holder.editionsSelectorList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                Timber.d("ON NOTHING SELECTED ")
            }

            // Here position is the spinner index inside this row, while newsstandPosition is the
            // row. The choice is stored, an edition-change action is tracked with the edition
            // description, and the card is refreshed.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Timber.d("ON ITEM SELECTED %s", position)
                val selectedEdition = editions[position]
                Timber.d("ON ITEM NAME %s", selectedEdition.edition)
                setSelectedEditionPosition(newsstandPosition, position)
                var issue: ViewIssue? = null
                if (selectedEdition.issues.isNotEmpty()) {
                    issue = selectedEdition.issues[0]
                }

                DSApplication.statsHandler?.trackAction("cambio_edizione", statsParamsMap(action = selectedEdition.editionDescription))
                updateItem(holder, position, issue, editionsCount, selectedEdition.editionDescription)
            }

        }

        updateItem(holder, selectedEditionPosition, issue, editionsCount, selectedEdition.editionDescription)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItem(id: Int): List<ViewEdition> {
        return mData[id]
    }

    fun setClickListener(itemClickListener: IssueClickListener?) {
        this.mClickListener = itemClickListener
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgCover: ImageView = itemView.findViewById(R.id.pager_item_img_cover)
        var issueName: TextView = itemView.findViewById(R.id.pager_item_title)
        var progressBarCover: ProgressBar = itemView.findViewById(R.id.progress_bar_cover)
        var editionName: TextView = itemView.findViewById(R.id.pager_item_edition_name_txt)
        var editionsSelectorList: Spinner = itemView.findViewById(R.id.pager_item_editions_selector_list)
        var editionsSelectorListIcon: ImageView = itemView.findViewById(R.id.pager_item_editions_selector_list_icon)

    }
}
