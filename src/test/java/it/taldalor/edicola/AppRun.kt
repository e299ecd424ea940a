package it.taldalor.edicola

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.HydraBackend
import it.taldalor.edicola.ui.activities.SplashpageActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption

/** The joins the tests go through: the backend stand-in, the app's start from the launcher, the activities it opens. */
object AppRun {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * The backend stand-in, on the port the app's config names: one per JVM (loaded by the system class loader, so
     * Robolectric's sandboxes share it). Test runs of other checkouts on this machine use the same port, so a run
     * takes the machine-wide lock first and keeps it until its JVM ends.
     */
    fun backend(): Backend {
        // The lock lives in a system property because the system properties are one object for the
        // whole JVM, shared by every Robolectric sandbox. So the lock is taken once per JVM and
        // stays referenced until exit. FileChannel.lock blocks while another process on this
        // machine holds the file.
        synchronized(System.getProperties()) {
            if (System.getProperties()["edicola.backend.lock"] == null) {
                val file = File(System.getProperty("java.io.tmpdir"), "edicola-backend.lock")
                System.getProperties()["edicola.backend.lock"] =
                    FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock()
            }
        }
        // A null from ensureRunning means the port could not be bound, so this fails at once
        // instead of letting requests reach something else on that port.
        return Backend(backendClass.getMethod("ensureRunning").invoke(null) ?: error("port ${HydraBackend.PORT} is taken"))
    }

    /** Takes the backend down until the next [backend]. */
    fun stopBackend() {
        backendClass.getMethod("stopRunning").invoke(null)
    }

    /**
     * This loads by name through the system class loader, not from HydraBackend::class. The latter
     * would be this sandbox's own copy, with its own backend state.
     */
    private val backendClass get() = ClassLoader.getSystemClassLoader().loadClass(HydraBackend::class.java.name)

    class Backend(private val running: Any) {
        /** The paths asked, with the act of api.php calls. */
        @Suppress("UNCHECKED_CAST")
        fun calls() = running.javaClass.getMethod("calls").invoke(running) as List<String>
    }

    /** Runs the main looper while the app's background work goes on, until [condition] holds. */
    fun <T> waitFor(timeoutMs: Long = 15000, condition: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The looper is idled before each check so that results the background work posts to
            // the main thread are delivered first.
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            // The timeout is checked after the condition, so the condition is tried at least once
            // even when the time is already up.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, SplashpageActivity::class.java.name)

    /** Starts the splash as the launcher does; the app then opens its next screen. */
    fun startFromLauncher(intent: Intent = launcherIntent()) =
        Robolectric.buildActivity(SplashpageActivity::class.java, intent).setup()

    /** The activity the app started next (system requests such as permissions aside), created with the intent the app sent. */
    fun <T : Activity> next(type: Class<T>): T {
        // Each nextStartedActivity call removes the intent it returns, so skipped intents without
        // a component are consumed, not left for later calls.
        val intent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component != null } }
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
