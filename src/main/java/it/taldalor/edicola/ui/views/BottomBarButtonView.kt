/*
 * One tab of the bottom bar, built as a vertical, centered LinearLayout that holds the inflated
 * BottomBarButtonBinding. setLabel writes the text, and setSelected/setUnselected switch the View
 * selected state, which the children's selector resources can react to.
 */
package it.taldalor.edicola.ui.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import it.taldalor.edicola.databinding.BottomBarButtonBinding

/** A tab of the bottom bar: its label under an icon. */
class BottomBarButtonView(context: Context) : LinearLayout(context) {

    private val mBinding = BottomBarButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    fun setLabel(label: String) {
        mBinding.bottomBarButtonText.text = label
    }

    fun setSelected() {
        // ViewGroup passes the selected state down to its children, so the label and icon change
        // along with the container.
        isSelected = true
    }

    fun setUnselected() {
        isSelected = false
    }
}
