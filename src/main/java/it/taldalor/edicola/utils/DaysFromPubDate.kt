/*
 * Counts whole days from a yyyy-MM-dd date, read as local midnight, up to now; text that fails to
 * parse yields 0.
 */
package it.taldalor.edicola.utils

import java.text.ParseException
import java.text.SimpleDateFormat

fun daysFromPubDate(pubDate: String) : Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    var days : Long = 0
    try {
        val mDate = sdf.parse(pubDate)
        val timeInMilliseconds = System.currentTimeMillis()-mDate!!.time

        // remove millis
        val diff = (Math.floor(timeInMilliseconds.toDouble()) / 1000).toLong()
        // Truncates: 129600 seconds (36 hours) gives 1.
        days = diff/(24*60*60)
    } catch (e: ParseException) {
        // an unparsable date counts as 0 days
    }

    return days
}
