package it.taldalor.edicola.utils

import java.util.Comparator

import kotlin.comparisons.compareValues

// Sorts map entries by their Double value, highest first.
class TwipeStatsHandlerGetArticlesPercentageInViewInlinedSortedByDescendingClosure<T> : Comparator<MutableMap.MutableEntry<*, *>> {
    override fun compare(o: MutableMap.MutableEntry<*, *>, o1: MutableMap.MutableEntry<*, *>) =
        compareValues(o1.value as Double?, o.value as Double?)
}
