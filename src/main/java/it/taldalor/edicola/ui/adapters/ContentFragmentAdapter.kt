/*
 * Keeps an ordered list of fragments for a ViewPager2 and gives each slot an id from a growing
 * counter. Replacing a page therefore gives it a new id, and FragmentStateAdapter builds the new
 * fragment instead of keeping the old one.
 */
package it.taldalor.edicola.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ContentFragmentAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
	private val fragments: MutableList<Fragment> = ArrayList()
	private val ids: MutableMap<Int, Long> = mutableMapOf()
	private var NEXT_ID: Long = 0

	override fun getItemCount(): Int = fragments.size

	override fun createFragment(position: Int): Fragment = fragments[position]

	/**
	 * A position with no stored id falls back to the position itself.
	 */
	override fun getItemId(position: Int): Long = ids[position] ?: position.toLong()

	override fun containsItem(itemId: Long): Boolean = ids.values.any { it == itemId }

	fun addFragment(fragment: Fragment) {
		fragments.add(fragment)
		ids[fragments.size - 1] = NEXT_ID++
	}

	fun replaceFragmentAt(position: Int, newFragment: Fragment) {
		fragments[position] = newFragment
		ids[position] = NEXT_ID++
		notifyItemChanged(position)
	}

	fun getItemAt(position: Int): Fragment? = fragments.getOrNull(position)
}
