/*
 * Spinner adapter over the ViewEdition list. ArrayAdapter inflates or recycles each row in both
 * the closed view and the dropdown. label() then replaces the default toString text with the
 * edition's editionDescription.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import it.taldalor.edicola.models.view.ViewEdition

/** The edition selector's rows: each edition by its description. */
class ViewEditionArrayAdapter(context: Context, resource: Int, private val textViewResourceId: Int, private val editions: List<ViewEdition>) :
    ArrayAdapter<ViewEdition>(context, resource, textViewResourceId, editions) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    private fun label(view: View, position: Int) = view.apply {
        // The TextView with textViewResourceId must exist in the row layout, or this assignment
        // throws. The list is the one the superclass holds, so position always matches it.
        findViewById<TextView>(textViewResourceId).text = editions[position].editionDescription
    }
}
