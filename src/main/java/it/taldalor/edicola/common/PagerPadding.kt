/*
 * Padding grows linearly from 0.1 at a ratio of 0.72 and never goes below 0.1.
 */
package it.taldalor.edicola.common

fun pagerPadding(rootRatio: Float): Double {
    val padding =  (rootRatio - 0.72) * 0.007 + 0.1

    return if (padding < 0.1) {
        0.1
    } else {
        padding
    }
}
