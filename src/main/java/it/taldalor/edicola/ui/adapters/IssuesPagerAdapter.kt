/*
 * Builds one ViewPager page per issue, showing its description and a cover image fetched with
 * Glide. instantiateItem inflates the page, stores a TagHolder as the view's tag and registers the
 * view in mViews under its position, then calls initItem. initItem reads that view and issue back
 * to load the cover with a User-Agent header and size the ImageView. destroyItem drops the
 * position from mViews, so initItem does nothing for pages no longer attached.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.utils.Utils

class IssuesPagerAdapter(context: Context,
                         private var mIssues: List<ViewIssue>
) : PagerAdapter() {

    /**
     * Keeps the page's child views on the view's tag so initItem can reach them without another
     * lookup.
     */
    private class TagHolder(
        val imgCover: ImageView,
        val title: TextView,
        val progressBarCover: ProgressBar
    )

    /**
     * Holds only live pages keyed by position: filled in instantiateItem, emptied in destroyItem.
     */
    private var mViews: SparseArray<View> = SparseArray()
    private var mContext: Context = context
    private var mClickListener: IssueClickListener? = null

    fun setClickListener(itemClickListener: IssueClickListener?) {
        mClickListener = itemClickListener
    }

    override fun getCount(): Int {
        return mIssues.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val view =
            inflater.inflate(R.layout.pager_issue_item, null).apply {
                val issue = mIssues[position]
                val holder =
                    TagHolder(
                        imgCover = findViewById(R.id.pager_item_img_cover),
                        title = findViewById(R.id.pager_item_title_txt),
                        progressBarCover = findViewById(R.id.progress_bar_cover)
                    )
                holder.title.text = issue.issueDescription
                // The listener is read at click time, so one set after the page is created still
                // receives clicks; position and issue are fixed when the page is built.
                holder.imgCover.setOnClickListener { clickedView ->
                    mClickListener?.let {
                        it.onIssueClick(clickedView, position, issue)
                    }
                }
                tag = holder
                // Must come before initItem, which fetches the view back from mViews and returns
                // early if it is absent.
                mViews.put(position, this)
                initItem(position)
            }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        mViews?.let {
            if (mViews[position] != null) {
                mViews.remove(position)
            }
        }
        container.removeView(view)
    }

    fun initItem(position: Int) {
        val view = mViews[position]
        val issue = mIssues[position]

        // A position with no registered page, such as one already destroyed, leaves nothing to
        // update.
        if (issue == null || view == null) {
            return
        }

        val holder = view.tag as TagHolder

        // Always uses the 2x cover, whatever the density setting.
        val full = DSApplication.settings.urlStaticFiles + issue.coverHigh2x

        // The app id is sent as the User-Agent header of the cover request.
        val url = GlideUrl(
            full,
            LazyHeaders.Builder()
                .addHeader("User-Agent", DSApplication.settings.appId).build()
        )

        val w = issue.coverWidth
        val h = issue.coverHeight

        GlideApp.with(holder.imgCover.context)
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.img_cover_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .dontAnimate()
            .into(holder.imgCover)

        Utils.resizeHeightImageView(holder.imgCover,w,h)
    }
}
