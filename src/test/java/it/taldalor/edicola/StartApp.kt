/*
 * Runs a full launcher start to look at, not to check. On a fresh app the onboarding shows first,
 * and its close icon leads to MainActivity. Along the way it prints the backend URL, each screen's
 * class name and the bottom bar labels. Native graphics mode makes the decor view render real
 * pixels, so the PNG that screenshot writes shows the main screen.
 */
package it.taldalor.edicola

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.OnBoardingActivity
import it.taldalor.edicola.ui.views.BottomBarView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as the launcher does, against the backend stand-in: prints the screens it shows and the bottom
 * bar's buttons, and writes a screenshot of the main screen to target/start.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The let ignores its argument. It only makes sure AppRun.backend() is called before the
        // port is printed.
        println("Backend stand-in: http://${backend.HydraBackend.HOST}:${AppRun.backend().let { backend.HydraBackend.PORT }}/")
        AppRun.startFromLauncher()
        val onboarding = AppRun.next(OnBoardingActivity::class.java)
        println("Shown: ${onboarding.javaClass.simpleName}")
        onboarding.findViewById<View>(R.id.close_icon).performClick()
        val main = AppRun.next(MainActivity::class.java)
        println("Shown: ${main.javaClass.simpleName}")
        val bar = main.findViewById<BottomBarView>(R.id.bottom_bar)
        println("Bottom bar: " + (0 until bar.childCount).joinToString(" | ") {
            bar.getChildAt(it).findViewById<TextView>(R.id.bottom_bar_button_text).text
        })
        println("Screenshot: " + screenshot(main, File("target/start.png")).absolutePath)
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB bitmap and writes it as a PNG. PNG is
     * lossless, so the quality 100 has no effect. The file's folder must already exist.
     */
    private fun screenshot(activity: Activity, file: File): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
