/*
 * Lists profile dialog buttons and shows or hides each one from two conditions on the button:
 * login state and subscription type, both held by the adapter. setLogged and setSubscribed replace
 * those values and rebind every row. Clicks are passed to the listener together with the button at
 * the clicked position.
 */
package it.taldalor.edicola.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.ui.interfaces.ProfileButtonClickInterface

class ProfileDialogButtonsAdapter(
    private var mData: List<ProfileButton>,
    private var mLogged: Boolean,
    private var mSubscriptionType: Int
) : RecyclerView.Adapter<ProfileDialogButtonsAdapter.ViewHolder>() {

    private var mButtonClickListener: ProfileButtonClickInterface? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var text: TextView = itemView.findViewById(R.id.button_text)
        var separator: View = itemView.findViewById(R.id.button_separator)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Looks up the button by the holder's current adapter position, so the listener
            // receives the row that was actually tapped.
            mButtonClickListener?.onProfileButtonClicked(mData[adapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileDialogButtonsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_dialog_button, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val button = mData[position]

        // -1: only when logged out, 1: only when logged in, anything else: always
        var shouldDisplayButton = false
        when (button.loginCondition) {
            -1 -> {
                if (!mLogged) {
                    shouldDisplayButton = true
                }
            }
            1 -> {
                if (mLogged) {
                    shouldDisplayButton = true
                }
            }
            else -> {
                shouldDisplayButton = true
            }
        }

        // -1: only without subscription, 1: only with subscription, anything else: always
        if (shouldDisplayButton) {
            // Runs only when the login check passed. A subscriptionType above 0 counts as
            // subscribed. Example: subscriptionCondition -1 with subscriptionType 2 hides the
            // button, while 0 keeps it.
            when (button.subscriptionCondition) {
                -1 -> {
                    if (mSubscriptionType > 0) {
                        shouldDisplayButton = false
                    }
                }
                1 -> {
                    if (mSubscriptionType <= 0) {
                        shouldDisplayButton = false
                    }
                }
            }
        }

        holder.text.text = button.label
        // Only the last row has no separator, even when the rows after it are hidden.
        holder.separator.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE

        if (shouldDisplayButton) {
            holder.itemView.visibility = View.VISIBLE
            holder.itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            holder.itemView.visibility = View.GONE
            // A zero-size layout takes away the space a hidden row would still hold, so hidden
            // buttons leave no gap in the list.
            holder.itemView.layoutParams = LinearLayout.LayoutParams(0, 0)
        }
    }

    /**
     * Rebinds all rows so each button's visibility is recomputed for the new login state.
     */
    fun setLogged(logged: Boolean) {
        mLogged = logged
        notifyDataSetChanged()
    }

    fun setSubscribed(subscriptionType: Int) {
        mSubscriptionType = subscriptionType
        notifyDataSetChanged()
    }

    fun setOnButtonClickListener(listener: ProfileButtonClickInterface?) {
        mButtonClickListener = listener
    }

}
