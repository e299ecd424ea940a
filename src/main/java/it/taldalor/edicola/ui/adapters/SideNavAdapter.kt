/*
 * Drives a side navigation list in a RecyclerView, showing header rows, list-item rows and one
 * trailing separator row. updateMenuItems appends items and, once the view is laid out, derives
 * one shared row height; updateMenuHeaderOnClick expands or collapses a header by splicing its
 * children into the backing list right after it. Both view holders read the backing list at
 * position and position+1 to pick separators, so the list and adapter positions must stay in step
 * through the notify calls. Header taps go to the onItemClick callback first, then run rotation
 * and color animations driven by the header's isOpen flag.
 */
package it.taldalor.edicola.ui.adapters

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.utils.Utils
import timber.log.Timber

/**
 * The adapter never calls updateMenuHeaderOnClick itself, so headers expand or collapse only if
 * the onItemClick callback does it.
 */
class SideNavAdapter(
    private val onItemClick: (pos: Int, menuItem: SideNavItem) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the visible rows only: children of a collapsed header are absent, and the trailing
     * separator row is not stored here.
     */
    private val menuItemsList = ArrayList<SideNavItem>()
    /**
     * Pixel height given to every header and list-item row after binding; it stays 0 until the
     * posted block in updateMenuItems has run.
     */
    private var mHeaderItemHeight: Int = 0

    /**
     * Passing null only recomputes the height; a non-null list is appended rather than replacing
     * the items, so passing the same list twice duplicates rows.
     */
    fun updateMenuItems(recyclerView: RecyclerView, setMenuItems: List<SideNavItem>? = null) {
        if (setMenuItems != null)
            menuItemsList.addAll(setMenuItems)
        // Posted so the RecyclerView has been laid out and its on-screen position is valid when
        // measured.
        recyclerView.post {
            val recyclerViewLocation: IntArray = IntArray(2)
            recyclerView.getLocationOnScreen(recyclerViewLocation)
            val rRect = Rect()
            recyclerView.getWindowVisibleDisplayFrame(rRect)

            // split the visible height below the list among the headers
            val itemHeight =
                (rRect.height() - recyclerViewLocation[1]) / (menuItemsList.count { sn -> sn is SideNavItem.Header }).coerceAtLeast(1)
            // Example: a 2000 px visible frame, a list top at 400 and 8 headers give 200, clamped
            // to 180; with no headers the divisor is forced to 1.
            mHeaderItemHeight = itemHeight.coerceIn(140,180)

            Timber.i("rVisible: %s itemHeight: %s", rRect.height(), mHeaderItemHeight)
            // A full refresh lets rows that are already bound pick up the new height.
            notifyDataSetChanged()
        }
    }

    /**
     * pos must be the header's current adapter position, because children are inserted at pos+1
     * and the range is reported from there.
     */
    fun updateMenuHeaderOnClick(pos: Int, item: SideNavItem.Header){
        if(item.isOpen){
            item.isOpen = false
            // Removes every element equal to one of the children, wherever it sits in the list.
            menuItemsList.removeAll(item.children.toSet())
            notifyItemRangeRemoved(pos+1, item.children.size)
        }else{
            item.isOpen = true
            // Example: a header at 3 with 2 children puts them at 4 and 5 and shifts every later
            // row down by 2.
            menuItemsList.addAll(pos+1, item.children)
            notifyItemRangeInserted(pos+1, item.children.size)
        }
    }

    companion object {
        const val TYPE_TOP = 0
        const val TYPE_ITEM = 1
        const val TYPE_BOTTOM_SEPARATOR = 2
    }

    /**
     * Any unknown view type throws; getItemViewType only returns the three constants.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TOP -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.side_nav_top, viewGroup, false)
                SideNavHeaderVH(view)
            }
            TYPE_BOTTOM_SEPARATOR -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.separator, viewGroup, false)
                BottomSeparator(view)
            }
            TYPE_ITEM -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.side_nav_item, viewGroup, false)
                SideNavListItemVH(view)
            }
            else -> throw RuntimeException("there is no type that matches the type $viewType")
        }
    }

    override fun getItemCount(): Int {
        // one extra row for the bottom separator
        return menuItemsList.count() + 1
    }

    /**
     * The separator row, and any holder whose type does not match its item, is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var sideNavItem:SideNavItem.ListItem? = null
        var menuHeaderItem:SideNavItem.Header? = null
        // The last adapter position is the separator row and has no backing item.
        if (position < menuItemsList.size) {
            when (menuItemsList[position]) {
                is SideNavItem.ListItem -> {
                    sideNavItem = menuItemsList[position] as SideNavItem.ListItem
                }
                is SideNavItem.Header -> {
                    menuHeaderItem = menuItemsList[position] as SideNavItem.Header
                }
                else ->{}
            }

        }
        when (holder) {
            is SideNavListItemVH ->{
                if(sideNavItem != null) {
                    holder.setData(sideNavItem, position)
                    // The height is set in a posted block, so a row first shows at its inflated
                    // height and resizes on the next pass; while mHeaderItemHeight is still 0 the
                    // row gets zero height.
                    holder.itemView.post {
                        holder.itemView.layoutParams.height = mHeaderItemHeight
                        holder.itemView.requestLayout()
                    }
                }
            }
            is SideNavHeaderVH -> {
                if(menuHeaderItem != null) {
                    holder.setData(menuHeaderItem, position)
                    holder.itemView.post {
                        holder.itemView.layoutParams.height = mHeaderItemHeight
                        holder.itemView.requestLayout()
                    }
                }
            }
        }

    }

    /**
     * Anything that is not a ListItem, headers included, maps to TYPE_TOP.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position >= menuItemsList.size -> TYPE_BOTTOM_SEPARATOR
            menuItemsList[position] is SideNavItem.ListItem -> TYPE_ITEM
            else -> TYPE_TOP
        }
    }


    /**
     * Binds an expandable header row; it reads menuItemsList directly, so position must match the
     * current list.
     */
    internal inner class SideNavHeaderVH(inflate: View) : RecyclerView.ViewHolder(inflate) {
        internal val navIcon = inflate.findViewById<ImageView>(R.id.side_nav_top_icon)
        private val navText = inflate.findViewById<TextView>(R.id.side_nav_top_title)
        /**
         * Captured once per holder, so the extra 18 added when the icon is hidden does not pile up
         * on recycled rows.
         */
        private val navTextBaseMarginStart = (navText.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        private val navArrowIcon = inflate.findViewById<ImageView>(R.id.side_nav_arrow_icon)
        private val openCloseIcon = inflate.findViewById<ImageView>(R.id.side_nav_open_close_icon)
        private val topSeparator: View = inflate.findViewById(R.id.top_separator)
        internal val bottomSeparator: View = inflate.findViewById<View>(R.id.bottom_separator)

        fun setData(sideNavItem: SideNavItem.Header, position: Int) {
            // display_mode 1 switches to the alternate font and the item text color; any other
            // value only sets the title color.
            if (sideNavItem.display_mode == 1) {
                val tv = ResourcesCompat.getFont(itemView.context, R.font.font_other)
                navText.typeface = tv
                navText.setTextColor(ContextCompat.getColor(itemView.context, R.color.sideNavItemTxt))
            }else{
                navText.setTextColor(ContextCompat.getColor(itemView.context, R.color.sideNavTopTitle))
            }

            // On non-normal screens every header gets a top line; on normal screens only the first
            // row does.
            val isNormal = Utils.isNormalScreen(itemView.context)
            if (!isNormal) {
                if (position != 0) {
                    // This is the header being bound, so its top line is bold when it has children
                    // and light otherwise.
                    val mSideNavItem = menuItemsList[position]
                    if(mSideNavItem is SideNavItem.Header && mSideNavItem.totChildren > 0)
                        topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                    else
                        topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
                } else
                    topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                topSeparator.visibility = View.VISIBLE

                // Compares with the last backing item, not the trailing separator row.
                if (position == menuItemsList.count() - 1) {
                    bottomSeparator.visibility = View.VISIBLE
                    bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                } else
                    bottomSeparator.visibility = View.GONE
            }

            else {

                if (position == 0){
                    topSeparator.visibility = View.VISIBLE
                    topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                }
                else topSeparator.visibility = View.GONE


                if (position == menuItemsList.count() - 1){
                    bottomSeparator.visibility = View.VISIBLE
                    bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                }
                else {
                    // Reading position + 1 stays in range because the last-item case is handled
                    // above.
                    val mSideNavItem = menuItemsList[position + 1]
                    if (mSideNavItem is SideNavItem.Header) {
                        // The line is bold if either this header or the next one uses display_mode
                        // 0, and light when both are non-zero; when a list item follows, the line
                        // is hidden.
                        if (sideNavItem.display_mode == 0 || mSideNavItem.display_mode == 0) {
                            bottomSeparator.visibility = View.VISIBLE
                            bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                        }
                        else {
                            bottomSeparator.visibility = View.VISIBLE
                            bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
                        }
                    }
                    else
                        bottomSeparator.visibility = View.GONE
                }
            }


            // adapterPosition is read at tap time, so it stays correct after rows are inserted or
            // removed above this one.
            itemView.setOnClickListener {
                onItemClick(adapterPosition, sideNavItem)
                // isOpen is read after the callback returns, so the animation follows the state
                // the callback left. Example: if the callback opened the header, the icon turns
                // -180 degrees, the title fades to sideNavTopTitleOpen and the bottom line hides
                // at once.
                if(sideNavItem.totChildren>0) {
                    val angle = if (sideNavItem.isOpen) -180F else 180F
                    openCloseIcon.animate().rotationBy(angle).setDuration(500).start()

                    val newRes: Int = if (sideNavItem.isOpen) R.color.sideNavTopTitleOpen else R.color.sideNavTopTitle
                    if(sideNavItem.isOpen)
                        bottomSeparator.visibility = View.GONE


                    val colorFrom: Int = navText.currentTextColor
                    val colorTo: Int = ContextCompat.getColor(itemView.context, newRes)
                    val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)

                    // The same animated color tints the open/close icon, so it stays in step with
                    // the title.
                    colorAnimation.addUpdateListener { animator ->
                        navText.setTextColor(animator.animatedValue as Int)
                        ImageViewCompat.setImageTintList(openCloseIcon, ColorStateList.valueOf(animator.animatedValue as Int))
                    }
                    colorAnimation.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(p0: Animator) {}
                        // After a close, the bottom line returns only when the 500 ms color fade
                        // ends, and isOpen is checked again at that moment.
                        override fun onAnimationEnd(p0: Animator) {
                            if(!sideNavItem.isOpen)
                                bottomSeparator.visibility = View.VISIBLE
                        }
                        override fun onAnimationCancel(p0: Animator) {}
                        override fun onAnimationRepeat(p0: Animator) {}
                    })


                    colorAnimation.duration = 500
                    colorAnimation.start()
                }

            }

            navText.text = sideNavItem.title


            val regexIcon = """^http(?:s)?://""".toRegex()
            navIcon.visibility = View.VISIBLE
            if (sideNavItem.icon != "" && regexIcon.find(sideNavItem.icon) != null)
                // When the load is ready the bitmap is set straight on navIcon; onLoadCleared does
                // nothing.
                GlideApp.with(navIcon.context).asBitmap().load(sideNavItem.icon).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        navIcon.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            else
                navIcon.visibility = View.GONE


            (navText.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // With no icon the title moves 18 past its base start margin; the top, right and
                // bottom margins are kept.
                it.setMargins(if(navIcon.visibility==View.GONE) (navTextBaseMarginStart+18) else navTextBaseMarginStart, it.topMargin, it.rightMargin, it.bottomMargin)
                navText.layoutParams = it
            }
            // The arrow is always hidden; the open/close icon shows only for headers with
            // children.
            navArrowIcon.visibility = View.GONE
            openCloseIcon.visibility = if(sideNavItem.totChildren > 0) View.VISIBLE else View.GONE


        }

    }

    /**
     * Binds a child row; like the header holder, it reads neighboring items from menuItemsList by
     * position.
     */
    internal inner class SideNavListItemVH(val inflate: View) : RecyclerView.ViewHolder(inflate) {
        private val navText: TextView = inflate.findViewById(R.id.tv_nav_text)
        private val topSeparator: View = inflate.findViewById(R.id.top_separator)
        private val bottomSeparator: View = inflate.findViewById(R.id.bottom_separator)
        private val grid: View = inflate.findViewById(R.id.cl_grid)

        /**
         * bold defaults to true; a hidden separator keeps its previous background and margins.
         */
        private fun setSeparator(s: View, visible: Boolean, bold: Boolean = true) {
            if (!visible) {
                s.visibility = View.GONE
                return
            }

            s.visibility = View.VISIBLE
            if (bold) {
                // Only a bold bottom separator has its margins zeroed.
                if(s == bottomSeparator) {
                    val params = s.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0,0,0,0)
                    s.layoutParams = params
                }

                s.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
            }else
                s.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
        }

        fun setData(sideNavItem: SideNavItem.ListItem, position: Int) {
            itemView.setOnClickListener {
                onItemClick(adapterPosition, sideNavItem)
            }



            navText.text = sideNavItem.itemName

            val isNormal = Utils.isNormalScreen(inflate.context)
            // Non-normal screens show no separators on list items.
            if (!isNormal) {
                setSeparator(topSeparator, false)
                setSeparator(bottomSeparator, false)


            } else {
                val gridParams = grid.layoutParams as ViewGroup.MarginLayoutParams
                gridParams.setMargins(0,0,0,0)
                grid.layoutParams = gridParams

                if (position == 0)
                    setSeparator(topSeparator, true, true)
                else
                    setSeparator(topSeparator, false)


                // Example: an item followed by a display_mode 0 header gets a bold bottom line,
                // and one followed by another item gets a light line.
                if (position == menuItemsList.count() - 1)
                    setSeparator(bottomSeparator, true,true)
                else {
                    val mSideNavItem = menuItemsList[position + 1]
                    if(mSideNavItem is SideNavItem.Header){
                        if(mSideNavItem.display_mode == 0)
                            setSeparator(bottomSeparator, true,true)
                        else
                            setSeparator(bottomSeparator, true,false)
                    }else
                        setSeparator(bottomSeparator, true,false)

                }

            }
        }

    }

    /**
     * Holder for the extra final row; onBindViewHolder leaves it unbound.
     */
    inner class BottomSeparator(separator: View) : RecyclerView.ViewHolder(separator)
}
