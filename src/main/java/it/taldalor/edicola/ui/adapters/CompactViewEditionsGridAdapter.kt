/*
 * Shows a fixed list of compact editions as grid cells, each with a title and a background chosen
 * by its position, and forwards cell taps to one optional listener. Cells are inflated from the
 * grid item layout and bound from the list given at construction. Taps report the holder's adapter
 * position, which callers map back to an edition through getItem.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.CompactViewEdition

class CompactViewEditionsGridAdapter(
    context: Context?,
    private val mData: List<CompactViewEdition>
) :
    RecyclerView.Adapter<CompactViewEditionsGridAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.grid_editions_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = mData[position].editionDescription
        // Positions count from zero, but the drawable names treat them as one-based. Position 0
        // takes first_odd and position 1 takes first_even. After that, position 4 (an even index)
        // takes the odd drawable and position 5 takes the even one.
        val background =
            if (position == 0){
                R.drawable.bg_editions_grid_item_first_odd
            }else if (position == 1){
                R.drawable.bg_editions_grid_item_first_even
            }else if (position % 2 == 0){
                R.drawable.bg_editions_grid_item_odd
            }else{
                R.drawable.bg_editions_grid_item_even
            }
        holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, background)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.item_title)
        override fun onClick(view: View?) {
            // The adapter position is read when the tap happens, so it gives the cell's current
            // place. With no listener set, the tap is ignored.
            mClickListener?.onItemClick(view, adapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    fun getItem(i: Int): CompactViewEdition {
        return mData[i]
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
