/*
 * Tests the reader against small in-memory fixtures, with Robolectric supplying an Android
 * application context for file paths. The timone helper builds issue JSON with any number of
 * pages, and the first three tests check how that JSON or enrichment JSON is parsed, paged and
 * hit-tested. The last test runs a real Downloader against a closed port and checks that failed
 * files still let it finish and report full progress.
 */
package it.taldalor.flipper

import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import it.taldalor.flipper.download.Downloader
import it.taldalor.flipper.models.Timone
import it.taldalor.flipper.models.enrichments.Enrichment
import it.taldalor.flipper.pager.FlipperAdapter
import it.taldalor.utility.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FlipperReaderTest {
    /**
     * Supplies filesDir and cacheDir, which the expected folder paths are built from.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Page n gets secret "p{n}abc" and section (n+1)/2, so pages 1 and 2 share section 1 and page
     * 3 opens section 2.
     */
    private fun timone(pages: Int): Timone = Timone.parse(
        """{"timone":{"newspaper":{"code":"REP","description":"La Repubblica"},
        "issue":{"code":"20240101","description":"1 gennaio"},"edition":{"code":"naz","description":"Nazionale","id":"1"},
        "version":"3","sqLite":"x/sqlite.db",
        "cover":{"cover_low":"c.jpg","cover_low_2x":"c2.jpg","cover_high":"ch.jpg","cover_high_2x":"ch2.jpg"},
        "pages":[""" + (1..pages).joinToString(",") {
            """{"page":"$it","secret":"p${it}abc","section":"S${(it + 1) / 2}","section_description":"Sezione ${(it + 1) / 2}",
            "width":1000,"height":1400,"pdf":"x/$it.pdf","thumb":"x/$it.jpg","thumb_2x":"x/${it}_2x.jpg"}"""
        } + "]}}"
    )

    @Test
    fun timoneJsonBecomesPagesSectionsAndPaths() {
        val timone = timone(3)
        assertEquals("REP", timone.newspaper)
        assertEquals("Nazionale", timone.editionDescription)
        assertEquals(3, timone.npagine)
        assertEquals(1000.0, timone.getPage(0).page_width, 0.0)
        // With three pages, sections begin at pages 1 and 3, one entry per distinct section.
        assertEquals(listOf(1, 3), timone.sections.map { it.page })
        assertEquals(listOf("Sezione 1", "Sezione 2"), timone.sections.map { it.sectionDescription })

        // Expected layout is issues/newspaper/issue/edition/version, taken from the codes in the
        // JSON.
        val folder = context.filesDir.toString() + "/issues/REP/20240101/naz/3/"
        assertEquals(folder, timone.getPathFolderVersion(context))
        assertEquals(folder + "sqlite.db", timone.getPathSQLite(context))
        val page = timone.getPage(1)
        // Page files are named after the page secret, not the page number, so page index 1 maps to
        // "p2abc".
        assertEquals(folder + "p2abc_low.jpg", page.getPathLow(folder))
        assertEquals(folder + "p2abc.pdf", page.getPathPDF(folder))
        assertEquals(folder + "p2abc.jpg", page.getPathThumbnail(folder))
        // The cover file name is the MD5 of the cover_high value, under a COVER folder of the
        // given root.
        assertEquals("t/COVER/" + Utility.MD5("ch.jpg") + ".jpg", timone.getPathCover("t/"))
    }

    @Test
    fun landscapePairsPagesAfterTheFirst() {
        val landscape = FlipperAdapter(timone(5), Configuration.ORIENTATION_LANDSCAPE)
        assertEquals(3, landscape.count)
        // For five pages, view 0 shows page 0 alone, view 1 starts at page 1, and view 2 starts at
        // page 3.
        assertEquals(listOf(0, 1, 3), (0..2).map { landscape.getRealPosition(it) })
        assertTrue(landscape.isSinglePage(0, 0))
        assertFalse(landscape.isSinglePage(1, 1))
        val portrait = FlipperAdapter(timone(5), Configuration.ORIENTATION_PORTRAIT)
        assertEquals(5, portrait.count)
        assertEquals(3, portrait.getRealPosition(3))
    }

    @Test
    fun enrichmentsByPageAndClicksOnTheirIcon() {
        val enrichments = Enrichment.parse(
            """{"enrichments":[
            {"page":"1","type_id":1,"type_name":"GALLERY","x":0.1,"y":0.2,"width":0.3,"height":0.2,
             "items":[{"url":"https://img/1.jpg","description":"Uno"},{"url":"https://img/2.jpg","description":"Due"}]},
            {"page":"2","type_id":3,"type_name":"LINK","x":0.5,"y":0.5,"width":0.1,"height":0.1,"items":[{"url":"https://x.it"}]}]}"""
        )
        assertEquals(setOf(1, 2), enrichments.keys)
        val gallery = enrichments[1]!!.single()
        assertEquals("GALLERY", gallery.type_name)
        assertEquals(1, gallery.type_id)
        assertEquals(0.3, gallery.width, 0.0)
        assertEquals(listOf("Uno", "Due"), gallery.items.map { it.description })
        assertEquals("https://x.it", enrichments[2]!!.single().getItem(0).url)

        // The icon spans 100..140 horizontally and 200..240 vertically.
        gallery.setIcon_left(100); gallery.setIcon_top(200); gallery.setIcon_right(140); gallery.setIcon_bottom(240)
        gallery.setClickable_area(10)
        // The asserts expect a 10-pixel margin around the icon: (95,245) lies inside 90..150 by
        // 190..250, while (85,220) and (120,260) fall outside it.
        assertTrue(gallery.checkClick(120, 220))
        assertTrue(gallery.checkClick(95, 245))
        assertFalse(gallery.checkClick(85, 220))
        assertFalse(gallery.checkClick(120, 260))
    }

    /** A page that can't be downloaded (no server answers) still counts its three steps, so the download reaches its end. */
    @Test
    fun aDownloadWhoseFilesFailStillCompletes() {
        // The socket is closed as soon as its free port is read, so nothing listens there and
        // every request fails.
        val unreachable = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        val dir = context.cacheDir.toString() + "/failing/"
        val downloader = Downloader.getInstance(timone(2), hashMapOf("pathFolderVersion" to dir, "pathFolderTimone" to dir,
            "pathSQLite" to dir + "sqlite.db", "pathFolderTemp" to dir, "deployUrl" to unreachable,
            "hydraEndpoint" to unreachable + "api.php", "enrichmentsParams" to "{}"), okhttp3.OkHttpClient.Builder())
        try {
            // Waits up to 20 seconds; the next assert fails if the thread is still running.
            downloader.join(20000)
            assertFalse(downloader.isAlive)
            // Progress equal to maxProgress shows the failed steps were still counted.
            assertEquals(listOf(9, 9), listOf(downloader.progress, downloader.maxProgress))
        } finally {
            // Runs even when an assert fails, so the instance from getInstance is not left for
            // later tests.
            Downloader.destroyDownloader()
        }
    }
}
