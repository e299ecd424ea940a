/*
 * The bottom bar, a LinearLayout of tab views. Every added child gets a click listener that
 * forwards to the listener set through setMOnClickListener. setItemSelected marks one tab by its
 * position, and getButtonPosition maps a child's view id back to that position.
 */
package it.taldalor.edicola.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/** The bottom bar: one BottomBarButtonView per configured tab, one of them selected. */
class BottomBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var mOnClickListener: ((View) -> Unit)? = null

    fun setMOnClickListener(listener: (View) -> Unit) {
        mOnClickListener = listener
    }

    /**
     * Every addView overload ends up here, children inflated from XML included, so each tab gets
     * the click forwarding. The listener is read when the click happens, so one set later still
     * applies.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        child.setOnClickListener { mOnClickListener?.invoke(it) }
    }

    fun setItemSelected(position: Int) {
        // The position counts every child, but only BottomBarButtonView children change state. A
        // position out of range leaves all tabs unselected.
        for (i in 0 until childCount) (getChildAt(i) as? BottomBarButtonView)?.let {
            if (i == position) it.setSelected() else it.setUnselected()
        }
    }

    /**
     * Returns the index of the first child whose id matches, or null when none does; with child
     * ids [a, b, c], id b gives 1.
     */
    fun getButtonPosition(id: Int): Int? = (0 until childCount).firstOrNull { getChildAt(it).id == id }
}
