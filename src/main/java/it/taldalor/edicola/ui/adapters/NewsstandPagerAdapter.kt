/*
 * Shows one ViewPager page for each group of editions, and each page holds a cover image and an
 * edition selector spinner. The chosen edition for each page is kept in memory in
 * mSelectedEditionsPositions and is also saved by name through PreferencesManager, so
 * getSelectedEditionPosition can restore it. instantiateItem inflates the page and registers it in
 * mViews before calling updateItem. updateItem finds the page there, loads the cover of the
 * selected edition's first issue with Glide and wires the cover click. Picking an edition in the
 * spinner stores its index and reloads the cover through the same path.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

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

class NewsstandPagerAdapter(context: Context?,
                            private var items: List<List<ViewEdition>>
) : PagerAdapter(){
    private var mClickListener: IssueClickListener? = null
    private val mViews: SparseArray<View> = SparseArray()
    /**
     * Maps each page position to its chosen edition index for the lifetime of this adapter, and
     * these entries take precedence over the saved names.
     */
    private val mSelectedEditionsPositions: HashMap<Int, Int> = HashMap()
    private var mContext: Context? = null

    init{
        mContext = context
    }

    /**
     * Resolves the edition index for a page: the in-memory choice if there is one, otherwise the
     * index of the saved edition name in that page's list, otherwise 0. For example, if the name
     * saved for page 2 is no longer in items[2], indexOfFirst returns -1 and the first edition is
     * used.
     */
    private fun getSelectedEditionPosition (position: Int) : Int{
        val editionsMap: Map<Int, String>?
        val selectedEdition : String
        editionsMap = mContext?.let { PreferencesManager.getSelectedEditionsMap(it) }
        selectedEdition = editionsMap?.getOrElse(position){""} ?: ""

        var defaultPosition = 0
        // A position past the end of items keeps the default of 0 instead of indexing the list.
        if(items.size > position){
            //cerco se ho questa edizione salvata e la setto,
            //se non è più presente uso la prima
            defaultPosition = items[position].indexOfFirst { ed ->
                ed.edition == selectedEdition
            }
            if(defaultPosition < 0) defaultPosition = 0
        }

        val selectedPosition = mSelectedEditionsPositions.getOrElse(position){defaultPosition}
        return selectedPosition
    }

    /**
     * Records the choice in memory, then rewrites the whole saved map with this page's edition
     * name. editionIndex must be valid for items[position], or the lookup throws.
     */
    internal fun setSelectedEditionPosition(position: Int, editionIndex: Int){
        mSelectedEditionsPositions.put(position, editionIndex)

        //updating selected editions map
        val editionsMap: MutableMap<Int, String> = mContext?.let { PreferencesManager.getSelectedEditionsMap(it) }?.toMutableMap() ?: mutableMapOf()
        val edition : ViewEdition = items[position][editionIndex]

        editionsMap[position] = edition.edition

        mContext?.let { PreferencesManager.setSelectedEditionsMap(it, editionsMap) }
    }

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // The view is inflated without a parent because the container adds it at the end of this
        // method.
        val cellView = inflater.inflate(R.layout.pager_newsstand_item, null)

        //editions
        val editionList = items[position]


        //default position (first or maybe backed up)
        val defaultPosition = getSelectedEditionPosition(position)
        val edition = editionList[defaultPosition]

        val imgCover = cellView.findViewById<ImageView>(R.id.pager_item_img_cover)
        val issueName = cellView.findViewById<TextView>(R.id.pager_item_title)
        val progressBarCover = cellView.findViewById<ProgressBar>(R.id.progress_bar_cover)
        val editionName = cellView.findViewById<TextView>(R.id.pager_item_edition_name_txt)
        val editionSpinner = cellView.findViewById<Spinner>(R.id.pager_item_editions_selector_list)
        val editionSpinnerIcon = cellView.findViewById<ImageView>(R.id.pager_item_editions_selector_list_icon)

        val holder = TagHolder(imgCover, issueName, progressBarCover, editionName, editionSpinner, editionSpinnerIcon)

        // The edition name label appears only when the page has exactly one edition; with more,
        // the spinner shown below takes its place.
        holder.editionName.visibility = if (editionList.size == 1) View.VISIBLE else View.GONE
        holder.editionName.text = edition.editionDescription

        val dataAdapter = ViewEditionArrayAdapter(holder.editionsSelectorList.context, R.layout.view_spinner_item, android.R.id.text1, editionList)

        holder.editionsSelectorList.adapter = dataAdapter
        // Restores the saved edition without animation, before the selection listener is attached.
        holder.editionsSelectorList.setSelection (defaultPosition, false)
        holder.editionsSelectorList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                Timber.d("ON NOTHING SELECTED ")
            }

            override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                //tracking
                val selectedEdition = editionList[pos]
                // Tracks the newly picked edition, then stores the choice and reloads this page's
                // cover.
                DSApplication.statsHandler?.trackAction("cambio_edizione", statsParamsMap(edition = selectedEdition.editionDescription))

                setSelectedEditionPosition(position, pos)
                updateItem(position)
            }
        }

        holder.editionsSelectorList.visibility = if (editionList.size > 1) View.VISIBLE else View.GONE
        holder.editionsSelectorListIcon.visibility = if (editionList.size > 1) View.VISIBLE else View.GONE

        cellView.tag = holder

        // The page must be registered before updateItem runs, because updateItem finds the page
        // only through mViews.
        mViews.put(position, cellView)

        //aggiornare la copertina
        updateItem(position)

        container.addView(cellView)

        return cellView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        // Dropping the page here makes later updateItem calls for this position return without
        // doing anything.
        if (mViews.get(position) != null) {
            mViews.remove(position)
        }
        container.removeView(view)
    }

    /**
     * Reads items[position] before checking the view, so position must be valid even when the page
     * is not shown. The method returns early when the page is not instantiated or the selected
     * edition has no issues, and it only ever shows the first issue.
     */
    internal fun updateItem (position: Int){
        val view: View? = mViews.get(position)

        val edIndex = getSelectedEditionPosition(position)

        val edition = items[position][edIndex]
        val issue = if(edition.issues.isNotEmpty()) edition.issues[0] else null

        if(issue == null || view == null){
            return
        }

        val holder = view.tag as TagHolder

        //click
        holder.imgCover.setOnClickListener {
            mClickListener?.onIssueClick(it, position, issue)
        }

        // The cover is requested at the full screen size in pixels, for example 1080 by 1920 on
        // such a display.
        val displayMetrics = getDisplayMetrics(view)
        val width = displayMetrics.first
        val height = displayMetrics.second

        // Builds the cover address from the static files base plus the issue's coverHigh2x path.
        val coverUrlStr = DSApplication.settings.urlStaticFiles + issue.coverHigh2x

        // Every cover request carries a User-Agent header set to the app id.
        val cacheUrl = GlideUrl(coverUrlStr, LazyHeaders.Builder()
                .addHeader("User-Agent", DSApplication.settings.appId)
                .build())

        // Loading the cover
        GlideApp.with(holder.imgCover.context)
                .asBitmap()
                .load(cacheUrl)
                .placeholder(R.drawable.img_cover_placeholder)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(holder.imgCover)
    }

    private fun getDisplayMetrics(contentView: View): Pair<Int, Int> {
        val metrics = contentView.context.resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        return Pair(screenWidth, screenHeight)
    }

    override fun getCount() = items.size

    /**
     * Holds the page's child views and is stored as the view's tag, so updateItem can reach them
     * without new lookups.
     */
    private class TagHolder(val imgCover: ImageView,
                            val issueName: TextView,
                            val progressBarCover: ProgressBar,
                            val editionName: TextView,
                            val editionsSelectorList: Spinner,
                            val editionsSelectorListIcon: ImageView)

    /**
     * Passing null stops cover clicks from being reported.
     */
    fun setClickListener(itemClickListener: IssueClickListener?) {
        mClickListener = itemClickListener
    }
}
