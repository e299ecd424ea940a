/*
 * Horizontal menu of e-paper sections. setMenuItems rebuilds the children from the item list, one
 * equal-width TextView per non-hidden item. Each view is tagged with its index in the full list,
 * hidden items included. getSectionPosition and setItemSelected both work in that full-list index,
 * so a section's position matches its view's tag.
 */
package it.taldalor.edicola.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import it.taldalor.edicola.models.view.EPaperMenuItem

/** The e-paper sections menu: one entry per visible section, tagged with its index in the configured menu. */
class EPaperSliderMenuView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var mOnClickListener: OnClickListener? = null
    private var mMenuItems: List<EPaperMenuItem> = listOf()

    fun setMOnClickListener(listener: OnClickListener) {
        mOnClickListener = listener
    }

    fun setMenuItems(menuItems: List<EPaperMenuItem>) {
        mMenuItems = menuItems
        // Earlier entries are removed first, so calling this again replaces the menu instead of
        // adding to it.
        removeAllViews()
        menuItems.forEachIndexed { index, item ->
            if (!item.hidden) addView(TextView(context).apply {
                text = item.title
                // The tag is the index in the full list, so hidden items leave gaps: items [A, B
                // hidden, C] give two views tagged 0 and 2.
                tag = index
                gravity = Gravity.CENTER
                // The listener is read at click time; a click before setMOnClickListener does
                // nothing.
                setOnClickListener { mOnClickListener?.onClick(it) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /**
     * The index in the full configured list, or -1 when no item has that type.
     */
    fun getSectionPosition(type: String): Int = mMenuItems.indexOfFirst { it.type == type }

    fun setItemSelected(index: Int) {
        // The Int tag is compared by value, so only the view whose tag equals index is selected. A
        // hidden item's index or -1 leaves every entry unselected.
        for (i in 0 until childCount) getChildAt(i).let { it.isSelected = it.tag == index }
    }
}
