/*
 * Lists remote editions as grid cells that show only each edition's description, and passes taps
 * to an optional listener with the cell's adapter position. The list is fixed at construction, and
 * callers get the tapped edition back through getItem. It uses the same cell layout as the compact
 * editions grid.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.taldalor.edicola.R
import it.taldalor.edicola.models.remote.Edition

class EditionsGridAdapter(context: Context?, private val mData: List<Edition>) :
        RecyclerView.Adapter<EditionsGridAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null
    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.grid_editions_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = mData.get(position).edition_description
    }

    // total number of cells
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The holder is its own cell's click listener, registered once in init, so every tap on the
     * cell goes through onClick. With no listener set, the tap does nothing.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView

        override fun onClick(view: View?) {
            mClickListener?.onItemClick(view, adapterPosition)
        }

        init {
            title = itemView.findViewById(R.id.item_title)
            itemView.setOnClickListener(this)
        }
    }

    fun getItem(i: Int): Edition {
        return mData.get(i)
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

}
