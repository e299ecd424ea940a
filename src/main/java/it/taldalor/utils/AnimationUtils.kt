/*
 * Provides view animation helpers as a singleton that extends the platform AnimationUtils, so
 * loadAnimation is callable without a prefix.
 */
package it.taldalor.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout

object AnimationUtils : android.view.animation.AnimationUtils() {

    @JvmStatic
    fun fadeIn(view: View) = view.startAnimation(loadAnimation(view.context, android.R.anim.fade_in))

    /**
     * Slides the view down by animating its bottom margin from 0 to -height. For example, height
     * 120.0 at interpolatedTime 0.5 gives bottomMargin -60. The layout params must be
     * RelativeLayout.LayoutParams, or the cast throws on the first frame.
     */
    fun hideBottom(view: View, height: Double, duration: Long): Animation {
        val finalMargin: Double = -height
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                (view.layoutParams as RelativeLayout.LayoutParams).apply {
                    bottomMargin = (finalMargin * interpolatedTime).toInt()
                    view.layoutParams = this
                }
            }
        }
        animation.duration = duration
        view.startAnimation(animation)
        return animation
    }
}
