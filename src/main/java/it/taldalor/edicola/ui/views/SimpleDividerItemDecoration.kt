package it.taldalor.edicola.ui.views

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A thin line between the rows of a vertical list. */
class SimpleDividerItemDecoration(context: Context?) : DividerItemDecoration(context!!, VERTICAL)
