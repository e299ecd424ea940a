/*
 * Checks the launcher start: the backend actions the splash asks for, the bottom bar it builds, a
 * start with the backend down both with and without cached answers, and the onboarding on a first
 * start. Every test starts through AppRun.startFromLauncher and waits with AppRun.next for the
 * activity the start reaches. The @After hook calls AppRun.backend(), so a test that stopped the
 * backend leaves it up for the next one.
 */
package it.taldalor.edicola

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.OnBoardingActivity
import it.taldalor.edicola.ui.views.BottomBarView
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun backendUp() {
        AppRun.backend()
    }

    /** J1: the launcher's splash loads services, newsstands, menu and app newsstand, then shows the main screen. */
    @Test
    fun launcherReachesMainActivityWithTheConfiguredBottomBar() {
        // The count before the start, so that only this start's requests are checked.
        val calls = AppRun.backend().calls().size
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        val main = AppRun.next(MainActivity::class.java)

        val asked = AppRun.backend().calls().drop(calls)
        // Each action is checked with contains, so their order and any extra calls do not matter.
        listOf("service", "newsstand", "newsstand-today", "menu", "app_newsstand").forEach {
            assertTrue(asked.contains("/hydra/api.php?act=$it"))
        }
        val bar = main.findViewById<BottomBarView>(R.id.bottom_bar)
        assertEquals(listOf("Home", "Premium", "Edicola"),
            (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(R.id.bottom_bar_button_text).text.toString() })
    }

    /** J1 without a backend: the start goes on; the services come from the answers an earlier start cached, if any. */
    @Test
    fun withTheBackendDownTheStartGoesOnWithTheCachedAnswers() {
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.stopBackend()
        AppRun.startFromLauncher()
        AppRun.next(MainActivity::class.java)
        // With no backend and no cached answers, the services map ends up empty, not null.
        assertEquals(mapOf<String, String>(), DSApplication.settings.servicesConfigMap)

        AppRun.backend()
        // Clearing bootstrapCompleted makes the next launch run the splash's loading again. This
        // start, with the backend up, leaves answers for the third start to use.
        DSApplication.bootstrapCompleted = false
        AppRun.startFromLauncher()
        AppRun.next(MainActivity::class.java)

        AppRun.stopBackend()
        DSApplication.bootstrapCompleted = false
        // With the map cleared in memory and the backend down, the value checked below can only
        // come from the answers of the previous start.
        DSApplication.settings.servicesConfigMap = null
        AppRun.startFromLauncher()
        AppRun.next(MainActivity::class.java)
        assertEquals("/1234/edicola/logo", DSApplication.settings.servicesConfigMap!!["dfp_banner_logo_unitid"])
    }

    /** J2: on the first start the onboarding pager shows its images; close opens the main screen. */
    @Test
    fun firstStartShowsTheOnboardingThenMainActivity() {
        AppRun.backend()
        AppRun.startFromLauncher()
        val onboarding = AppRun.next(OnBoardingActivity::class.java)
        // The onboarding pager has three pages.
        assertEquals(3, onboarding.findViewById<ViewPager2>(R.id.tutorial_pager).adapter!!.itemCount)
        onboarding.findViewById<android.view.View>(R.id.close_icon).performClick()
        AppRun.next(MainActivity::class.java)
    }
}
