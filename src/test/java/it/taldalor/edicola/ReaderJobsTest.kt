/*
 * Robolectric tests of the issue reader on one four-page issue served by the test backend. Each
 * reader test opens IssueReaderActivity from makeShowIssueIntent and waits until the download is
 * finished on disk and the page is laid out. It then drives the pager, toolbar buttons, page taps,
 * enrichment screens and search, checking counters, files, backend calls and database rows. The
 * helpers share the issue's folder and the pager's current FlipperSurface. Because Downloader and
 * ConfigurationDB are process-wide singletons, both are reset around every test.
 */
package it.taldalor.edicola

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.activities.CheckOpenIssueActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SearchArticlesActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.ui.views.BottomBarView
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.flipper.download.Downloader
import it.taldalor.flipper.enrichments.EGallery
import it.taldalor.flipper.enrichments.ELink
import it.taldalor.flipper.enrichments.EVideo
import it.taldalor.flipper.models.enrichments.Enrichment
import it.taldalor.flipper.pager.FlipperPager
import it.taldalor.flipper.pager.FlipperSurface
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration

/** Reader jobs J14-J21 on the backend's issue REP/NAZIONALE/20261210 (4 pages), then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class ReaderJobsTest {

    private val issue = CompactViewIssue("REP", "La Repubblica", "NAZIONALE", "Nazionale", "20261210", "10 dicembre 2026", "REP")
    /**
     * The path orders date before edition, while CompactViewIssue takes edition before date. Both
     * getters are evaluated on each use.
     */
    private val folder get() = File(app.filesDir, "issues/REP/20261210/NAZIONALE")
    /**
     * Throws if getInstance returns null. After release() clears the instance, the next read
     * builds a new database object.
     */
    private val db get() = ConfigurationDB.getInstance(app)!!

    /** The download thread and the app's database are process-wide singletons: each test starts without them. */
    @Before
    fun noDownloadLeft() = Downloader.destroyDownloader()

    @After
    fun release() {
        Downloader.destroyDownloader()
        // Sets the static field "instance" to null by reflection, so the next getInstance starts
        // fresh. It relies on that private field's name.
        ConfigurationDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The reader as CheckOpenIssueActivity opens it after an authorised answer, once the issue is on disk and shown. */
    private fun openReader(): IssueReaderActivity {
        AppRun.backend()
        // setup() runs the activity through create, start and resume.
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java,
            IssueReaderActivity.makeShowIssueIntent(app, issue, "edicola")).setup().get()
        // Waits up to 60000 ms for both a hidden download container and four low-resolution page
        // images on disk.
        AppRun.waitFor(60000) { reader.findViewById<View>(R.id.download_container).takeIf { it.visibility == View.GONE && pages() == 4 } }
        // page_rect1 is set once the shown page is laid out; tap() and the zoom test compute
        // coordinates from it.
        AppRun.waitFor { surface(reader)?.page_rect1 }
        return reader
    }

    /**
     * Counts page images in the folder's "1" subfolder; 0 when it does not exist yet, since
     * listFiles returns null.
     */
    private fun pages() = File(folder, "1").listFiles { f -> f.name.endsWith("_low.jpg") }?.size ?: 0
    private fun pager(reader: IssueReaderActivity) = reader.findViewById<FlipperPager>(R.id.pager_flipper)
    private fun counter(reader: IssueReaderActivity) = reader.findViewById<TextView>(R.id.text_flipper).text.toString()
    /**
     * The pager's children include neighbouring pages. This picks the one at currentItem, or null
     * before it exists.
     */
    private fun surface(reader: IssueReaderActivity) = pager(reader).let { p ->
        (0 until p.childCount).map { p.getChildAt(it) as FlipperSurface }.firstOrNull { it.position == p.currentItem }
    }

    private fun click(reader: IssueReaderActivity, id: Int) {
        reader.findViewById<View>(id).performClick()
        // Advances the main looper clock 500 ms so work posted by the click, such as page changes,
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** A tap at a point of the shown page (fractions of its width and height), confirmed as a single tap. */
    private fun tap(reader: IssueReaderActivity, fx: Float, fy: Float): Intent? {
        val s = AppRun.waitFor { surface(reader)?.takeIf { it.page_rect1 != null } }
        // Fractions map into the page rectangle: with left 40 and width 400, fx 0.5 gives x 240.
        val x = s.page_rect1.left + fx * s.page_rect1.width()
        val y = s.page_rect1.top + fy * s.page_rect1.height()
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point, 50 ms apart, form one tap.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Waiting 400 ms lets the tap outlast the platform's 300 ms double-tap timeout, so it is
        // handled as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The activity the tap started, or null if it started none.
        return shadowOf(app).nextStartedActivity
    }

    /** J14: the cover of an issue already on the device opens the reader without asking the entitlement server. */
    @Test
    fun aDownloadedIssueOpensTheReaderFromItsCover() {
        // The first opening downloads the issue, so the cover tap below finds it on the device.
        openReader().onBackPressed()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000)
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        val main = AppRun.next(MainActivity::class.java)
        // Calls made so far are counted so drop(calls) checks only those caused by the tap.
        val calls = AppRun.backend().calls().size
        tapCover(main)
        val reader = AppRun.next(IssueReaderActivity::class.java)
        assertEquals(4, AppRun.waitFor { pager(reader).adapter?.count })
        reader.onBackPressed()
        // Contrast with aRefusedAuthorisationOpensThePaywallForTheIssue, where an issue not on
        // disk does reach /sso/login.
        assertFalse(AppRun.backend().calls().drop(calls).contains("/sso/login"))
    }

    /** The user opens the e-paper tab, picks the Nazionale edition of REP's cover and taps it. */
    private fun tapCover(main: MainActivity) {
        main.findViewById<BottomBarView>(R.id.bottom_bar).getChildAt(2).performClick()
        // Waits until the newsstand pager has pages, then for the page whose edition spinner is
        // actually visible.
        val covers = AppRun.waitFor { main.findViewById<ViewPager>(R.id.newsstand_pager)?.takeIf { it.childCount > 0 } }
        val page = AppRun.waitFor { (0 until covers.childCount).map { covers.getChildAt(it) }
            .firstOrNull { it.findViewById<Spinner>(R.id.pager_item_editions_selector_list).isShown } }
        page.findViewById<Spinner>(R.id.pager_item_editions_selector_list).setSelection(1)
        // Lets the selection's listener run before the cover is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<View>(R.id.pager_item_img_cover).performClick()
    }

    /** J15: timone, enrichments, covers, sqlite and pages land in the issue's folder; progress shows; pages appear. */
    @Test
    fun theReaderDownloadsAndRendersTheIssue() {
        AppRun.backend()
        // Built directly, not through openReader, so the progress text can be seen while the
        // download runs.
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java,
            IssueReaderActivity.makeShowIssueIntent(app, issue, "edicola")).setup().get()
        val progress = reader.findViewById<TextView>(R.id.download_text)
        // The progress must be visible with a percentage before the pages are checked.
        AppRun.waitFor(60000) { progress.text.takeIf { progress.isShown && it.endsWith("%") } }
        AppRun.waitFor(30000) { pages().takeIf { it == 4 && !progress.isShown } }

        assertTrue(AppRun.backend().calls().containsAll(listOf("/hydra/api.php?act=timone", "/hydra/api.php?act=enrichment")))
        assertTrue(File(folder, "timone.json").isFile && File(folder, "1/sqlite.db").isFile)
        assertEquals(2, File(folder, "COVER").list()!!.size)
        val files = File(folder, "1").list()!!.toSet()
        // Every page PDF must have a full and a _low JPEG with the same stem. Exactly four PDFs,
        // one per page, are expected.
        for (secret in files.filter { it.endsWith(".pdf") }.map { it.removeSuffix(".pdf") })
            assertTrue(files.containsAll(listOf("$secret.jpg", "${secret}_low.jpg")))
        assertEquals(4, files.count { it.endsWith(".pdf") })
        assertEquals(4, pager(reader).adapter!!.count)
        assertEquals("01", counter(reader))
        assertTrue(db.getDownloadedIssue("REP", "NAZIONALE", "20261210") != null)
    }

    /** J16: a double tap zooms, sharpens the visible area and holds the page; swipe and prev/next change page and counter. */
    @Test
    fun aZoomRendersTheVisibleAreaAndPagesFlip() {
        val reader = openReader()
        val pager = pager(reader)
        val s = surface(reader)!!
        // An offscreen canvas the size of the pager, so the surface's drawing code runs without a
        // window.
        val frame = Canvas(Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888))
        s.draw(frame)
        val t = SystemClock.uptimeMillis()
        val x = s.page_rect1.exactCenterX(); val y = s.page_rect1.exactCenterY()
        // Triples are (down offset, event offset, action), with 0 as ACTION_DOWN and 1 as
        // ACTION_UP. Two taps 150 ms apart make a double tap at the page centre.
        for ((down, at, action) in listOf(Triple(0L, 0L, 0), Triple(0L, 50L, 1), Triple(150L, 150L, 0), Triple(150L, 200L, 1)))
            s.dispatchTouchEvent(MotionEvent.obtain(t + down, t + at, action, x, y, 0))
        // Draws and advances 60 ms per try until the zoom passes 2.49 and the patch covers the
        // visible area. For example, a visible width of 200 at scale 2.5 needs a 500-pixel patch.
        val patch = AppRun.waitFor {
            s.draw(frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
            s.patch_bitmap1?.takeIf { s.scale > 2.49f && it.width == (s.visible_rect1.width() * s.scale).toInt() }
        }
        assertEquals((s.visible_rect1.height() * s.scale).toInt(), patch.height)
        // While zoomed, the pager refuses a new ACTION_DOWN, so it cannot swipe away the page.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0)))

        // A 200-pixel leftward drag moves one page forward; the idle lets the scroll settle before
        // the counter is read.
        pager.beginFakeDrag(); pager.fakeDragBy(-200f); pager.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("02", counter(reader))
        click(reader, R.id.btn_next_page)
        assertEquals("03", counter(reader))
        click(reader, R.id.btn_prev_page)
        click(reader, R.id.btn_prev_page)
        assertEquals("01", counter(reader))
    }

    /** J17: the thumbnails and the sections open; a tap on either goes to its page. */
    @Test
    fun thumbnailsAndSectionsGoToTheirPage() {
        val reader = openReader()
        click(reader, R.id.btn_thumb)
        val thumbs = reader.findViewById<RecyclerView>(R.id.thumbnails_recyclerview)
        val sections = reader.findViewById<RecyclerView>(R.id.sections_recyclerview)
        assertTrue(thumbs.isShown && sections.isShown)
        // Four thumbnails, one per page, are all laid out as children.
        assertEquals(4, thumbs.childCount)
        assertEquals(listOf("Prima pagina", "Politica", "Sport"),
            (0 until sections.childCount).map { ((sections.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() })
        // The third thumbnail leads to page 03. The third section, "Sport", leads to page 04.
        thumbs.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("03", counter(reader))
        sections.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("04", counter(reader))
    }

    /** J18: the bookmark button stores the page shown; the issue reopens there. */
    @Test
    fun aBookmarkedIssueReopensAtItsPage() {
        val reader = openReader()
        click(reader, R.id.btn_next_page)
        click(reader, R.id.btn_next_page)
        click(reader, R.id.btn_bookmark)
        // The page is stored as the unpadded string "3", while the counter shows "03".
        assertEquals("3", db.loadBookmark("REP", "20261210", "NAZIONALE")!!.page)
        reader.onBackPressed()
        // A new reader for the same issue starts at the bookmarked page.
        assertEquals("03", counter(openReader()))
    }

    /** J19: a tap on an article on the page opens it; text size, text to speech, e-mail share and favourite on/off. */
    @Test
    fun anArticleOpensFromThePageWithItsTools() {
        val intent = tap(openReader(), 0.5f, 0.35f)!!
        // The article intent carries "1" as its compact_issue extra.
        assertEquals("1", intent.getStringExtra("compact_issue"))
        val article = Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
        val web = article.findViewById<WebView>(R.id.webview)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "dsh://article.load")
        shadowOf(Looper.getMainLooper()).idle()

        article.findViewById<View>(R.id.btn_text_size).performClick()
        article.findViewById<SeekBar>(R.id.progressText).progress = 8
        // Progress 8 reaches the page as font size 3.
        assertEquals("javascript:dsh.changeFontSize(3);", shadowOf(web).lastLoadedUrl)
        // After 1500 ms the raw progress 8, not the page size, is in the default preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(app).getInt("SAVE_CURRENT_FONTSIZE", 0))

        article.findViewById<View>(R.id.btn_text_to_speech).performClick()
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText.startsWith("Manovra, accordo nella notte."))

        article.findViewById<View>(R.id.btn_share).performClick()
        // The share click starts an intent that wraps the mail intent under EXTRA_INTENT, as a
        // chooser does.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", mail.dataString)
        assertEquals("Ti segnalo: Manovra, accordo nella notte", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        val favourite = article.findViewById<android.widget.ImageButton>(R.id.btn_bookmark)
        // The first click sets the favourite and the second clears it. Each waits for the matching
        // icon, then checks the stored headlines.
        for (on in listOf(true, false)) {
            favourite.performClick()
            val icon = if (on) R.drawable.ic_issue_reader_toolbar_favorite_selected else R.drawable.ic_issue_reader_toolbar_favorite
            AppRun.waitFor { shadowOf(favourite.drawable).createdFromResId.takeIf { it == icon } }
            assertEquals(if (on) listOf("Manovra, accordo nella notte") else listOf(), db.loadFavorites().map { it.headline })
        }
    }

    /** J20: the gallery and video icons of page 1 and the link of page 2 open; one without items closes. */
    @Test
    fun galleryVideoAndLinkEnrichmentsOpen() {
        val reader = openReader()
        // runCatching absorbs the exception Picasso throws when a singleton was already set by an
        // earlier test.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
        // Taps on page 1's upper band: x 0.2 hits the gallery icon, and x 0.75 hits the video
        // icon.
        val gallery = Robolectric.buildActivity(EGallery::class.java, tap(reader, 0.2f, 0.15f)).setup().get()
        assertEquals("La prima", gallery.findViewById<TextView>(R.id.gallery_description).text.toString())
        val video = Robolectric.buildActivity(EVideo::class.java, tap(reader, 0.75f, 0.15f)).setup().get()
        val player = video.findViewById<VideoView>(R.id.media_video)
        assertEquals("${HYDRA}web/video.mp4", AppRun.waitFor { shadowOf(player).videoURIString })

        click(reader, R.id.btn_next_page)
        // After moving to page 2, the link's area opens SecondaryPageActivity with the link's URL.
        val link = tap(reader, 0.25f, 0.75f)!!
        assertEquals(SecondaryPageActivity::class.java.name, link.component?.className)
        assertEquals("${HYDRA}web/approfondimento.html", link.getStringExtra("url"))

        // parse returns enrichments keyed by page. Page 1 holds a single gallery with an empty
        // items list.
        val empty = Enrichment.parse("""{"enrichments":[{"page":"1","type_id":1,"type_name":"GALLERY","x":0,"y":0,"width":0.1,"height":0.1,"items":[]}]}""")[1]!!.single()
        for (screen in listOf(EGallery::class.java, EVideo::class.java, ELink::class.java))
            // Each enrichment screen, given an enrichment without items, must be finishing by the
            // end of setup.
            assertTrue(Robolectric.buildActivity(screen, Intent(app, screen).putExtra("enrichment", empty)).setup().get().isFinishing)
    }

    /** J21: the issue's search finds its articles through article_fts, and one opens. */
    @Test
    fun theSearchFindsAnArticleThatOpens() {
        val reader = openReader()
        assertTrue(reader.findViewById<View>(R.id.btn_search).isShown)
        click(reader, R.id.btn_search)
        // The search screen is built from the intent the button started.
        val search = Robolectric.buildActivity(SearchArticlesActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        search.findViewById<EditText>(R.id.search_text).setText("campionato")
        val results = search.findViewById<RecyclerView>(R.id.search_recycler)
        AppRun.waitFor { results.adapter!!.itemCount.takeIf { it > 0 } }
        // Measuring and laying out the unattached RecyclerView makes it create child views for the
        // results.
        results.measure(0, 0); results.layout(0, 0, 320, 400)
        assertEquals(1, results.childCount)
        assertEquals("Il campionato riparte", results.getChildAt(0).findViewById<TextView>(R.id.favorite_description).text.toString())
        results.getChildAt(0).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("Il campionato riparte", (opened.getSerializableExtra("favorite") as it.taldalor.flipper.models.Favorite).headline)
        Robolectric.buildActivity(ArticleActivity::class.java, opened).setup()
    }

    // ---- rules

    /** A reopened issue asks only for the files it misses: present ones are skipped, missing ones fetched and rendered. */
    @Test
    fun theDownloadResumesAndSkipsFilesPresent() {
        // The first opening completes the download. Then page 3's PDF and low image are deleted
        // while its other files stay.
        openReader().onBackPressed()
        val page3 = File(folder, "1").listFiles { f -> f.name.startsWith("p3_") }!!
        page3.filter { it.name.endsWith(".pdf") || it.name.endsWith("_low.jpg") }.forEach { it.delete() }
        val calls = AppRun.backend().calls().size
        openReader()
        // Only timone, enrichment and page 3's PDF are fetched. The deleted _low image comes back
        // without a request of its own.
        assertEquals(listOf("/hydra/api.php?act=timone", "/hydra/api.php?act=enrichment", "/static/newspapers/REP/NAZIONALE/20261210/3.pdf"),
            AppRun.backend().calls().drop(calls))
        assertTrue(page3.all { it.isFile })
    }

    /** The counter shows one page in portrait; in landscape the first page alone, then pairs, the last alone. */
    @Test
    fun thePageCounterInPortraitAndLandscape() {
        val portrait = openReader()
        assertEquals(4, pager(portrait).adapter!!.count)
        click(portrait, R.id.btn_next_page)
        assertEquals("02", counter(portrait))
        portrait.onBackPressed()

        // The qualifier applies to activities created afterwards, so the second reader opens in
        // landscape.
        RuntimeEnvironment.setQualifiers("+land")
        val landscape = openReader()
        val seen = mutableListOf(counter(landscape))
        repeat(2) { click(landscape, R.id.btn_next_page); seen.add(counter(landscape)) }
        // Two steps in landscape go from the first page alone, through the 2–3 spread, to the last
        // page alone.
        assertEquals(listOf("01", "02 / 03", "04"), seen)
    }

    /** One bookmark an issue: a new page replaces it, the same page removes it. */
    @Test
    fun aBookmarkIsReplacedOrRemoved() {
        val reader = openReader()
        click(reader, R.id.btn_next_page)
        // Bookmarks page 2, then page 3. The second replaces the first, and a third click on the
        // same page deletes it.
        click(reader, R.id.btn_bookmark)
        click(reader, R.id.btn_next_page)
        click(reader, R.id.btn_bookmark)
        assertEquals("3", db.loadBookmark("REP", "20261210", "NAZIONALE")!!.page)
        click(reader, R.id.btn_bookmark)
        assertNull(db.loadBookmark("REP", "20261210", "NAZIONALE"))
    }

    /** Fewer than three characters are refused with a message and no search. */
    @Test
    fun aSearchBelowThreeCharactersIsRefused() {
        val reader = openReader()
        click(reader, R.id.btn_search)
        val search = Robolectric.buildActivity(SearchArticlesActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Two characters fall below the three-character minimum.
        search.findViewById<EditText>(R.id.search_text).setText("ma")
        val message = AppRun.waitFor { search.findViewById<TextView>(R.id.search_error_message).takeIf { it.isShown } }
        assertEquals("Scrivi almeno 3 caratteri", message.text.toString())
        // The refused query leaves the results adapter empty.
        assertEquals(0, search.findViewById<RecyclerView>(R.id.search_recycler).adapter!!.itemCount)
    }

    /** An issue not on the device goes through the entitlement check; refused, the paywall opens for that issue. */
    @Test
    fun aRefusedAuthorisationOpensThePaywallForTheIssue() {
        // No reader is opened first, so the issue is not on the device and the cover goes through
        // CheckOpenIssueActivity.
        AppRun.backend()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000)
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        val main = AppRun.next(MainActivity::class.java)
        tapCover(main)
        val check = AppRun.next(CheckOpenIssueActivity::class.java)
        AppRun.waitFor { check.isFinishing.takeIf { it } }
        assertTrue(AppRun.backend().calls().contains("/sso/login"))
        val url = AppRun.next(SecondaryPageActivity::class.java).intent.getStringExtra("url")!!
        // The paywall URL carries the edition and the issue date in ISO form. The assertion
        // message is the URL itself.
        assertTrue(url, url.startsWith("${HYDRA}web/paywall.html?uuid=") && url.contains("&edition=NAZIONALE&issue=2026-12-10&"))
        // A refused issue leaves no pages or timone.json in its folder.
        assertFalse(pages() > 0 || File(folder, "timone.json").exists())
    }

    private companion object {
        /**
         * The test backend's base URL, which prefixes the video, link and paywall addresses
         * checked above.
         */
        const val HYDRA = "http://127.0.0.1:8181/"
    }
}
