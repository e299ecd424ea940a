/*
 * Spinner adapter over the StorageTime choices. ArrayAdapter inflates or recycles each row, both
 * closed and dropped down, and fills in the item's toString. label() then overwrites that text
 * with the storage_time_days string formatted with the item's days.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import it.taldalor.edicola.R
import it.taldalor.edicola.utils.PreferencesManager.StorageTime

/** The memory manager's keep-time choices, each by its number of days. */
class StorageTimeArrayAdapter(context: Context, resource: Int, private val textViewResourceId: Int, private val storageTimes: Array<StorageTime>) :
    ArrayAdapter<StorageTime>(context, resource, textViewResourceId, storageTimes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    private fun label(view: View, position: Int) = view.apply {
        // textViewResourceId must name a TextView inside the row layout; if it does not,
        // findViewById gives null and setting text throws. The position indexes the same array the
        // superclass was given, so the two always agree.
        findViewById<TextView>(textViewResourceId).text = context.getString(R.string.storage_time_days, storageTimes[position].days)
    }
}
