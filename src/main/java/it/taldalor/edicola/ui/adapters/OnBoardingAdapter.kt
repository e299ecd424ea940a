package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class OnBoardingAdapter(val context: Context, mData: List<Int>) : RecyclerView.Adapter<OnBoardingAdapter.ViewHolder>() {
    private val mData: List<Int> = mData

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnBoardingAdapter.ViewHolder {
        val view = ImageView(context)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return ViewHolder(view)
    }

    // binds the data to the view and textview in each row
    override fun onBindViewHolder(holder: OnBoardingAdapter.ViewHolder, position: Int) {
        val drawable = mData[position]
        Glide.with(context).load(drawable).into(holder.itemView as ImageView)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: ImageView) : RecyclerView.ViewHolder(itemView) {

    }
}
