package it.taldalor.edicola.common

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Full screen: the system bars hidden, shown again for a moment by a swipe. */
fun hideSystemUI(window: Window) {
    // Lets the content lay out behind the bars, so hiding them leaves no empty strips.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, window.decorView).apply {
        hide(WindowInsetsCompat.Type.systemBars())
        // A swipe shows the bars over the content for a while, without giving the space back.
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
