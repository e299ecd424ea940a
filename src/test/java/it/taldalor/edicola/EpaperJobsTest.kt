/*
 * Walks the app's e-paper screens under Robolectric. Each test starts the app from the launcher
 * against AppRun's backend, opens the bottom bar's epaper button and moves through the sections of
 * its slider menu, checking the visible texts, the database rows, the issue folders on disk and
 * the backend calls. The helpers chain in order: main starts the app, epaper and section tap into
 * a screen, inner and filled wait until a fragment is resumed or a list has laid-out rows, and
 * texts flattens a view to the strings a reader sees. Downloads go through the app's own Hydra
 * repository, so folders and rows are made as the app makes them. The @Before reset clears
 * process-wide singletons and Glide so each test runs on its own application.
 */
package it.taldalor.edicola

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import it.taldalor.edicola.AppRun.app
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.ui.fragments.CompactViewEditionsSelectorFragment
import it.taldalor.edicola.ui.fragments.DownloadedIssuesFragment
import it.taldalor.edicola.ui.fragments.EPaperMainFragment
import it.taldalor.edicola.ui.fragments.EditionIssuesFragment
import it.taldalor.edicola.ui.fragments.FavoriteArticlesFragment
import it.taldalor.edicola.ui.fragments.NewsstandFragment
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.ui.views.BottomBarView
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.PreferencesManager.StorageTime
import it.taldalor.flipper.models.Favorite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EpaperJobsTest {

    /**
     * Read through a getter every time, so it follows whichever application the current test runs
     * on.
     */
    private val component get() = (app as DSApplication).appComponent
    private val db get() = component.provideConfigurationDb()

    /**
     * The DB helper and the AndroidViewModel factory are process-wide statics holding an earlier test's application:
     * each test starts on its own application (empty database, its own preferences). Glide's memory cache would
     * answer a cover an earlier test loaded without asking the backend.
     */
    @Before
    fun ownApplication() {
        Glide.tearDown()
        // Nulls each named private static field by reflection; if a field is renamed,
        // getDeclaredField throws and every test fails here.
        listOf(ConfigurationDB::class.java to "instance", ViewModelProvider.AndroidViewModelFactory::class.java to "sInstance")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }

    private fun main(): MainActivity {
        AppRun.backend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        AppRun.startFromLauncher()
        return AppRun.next(MainActivity::class.java)
    }

    /** The bottom bar's "epaper" button: the e-paper splash, then the sections. */
    private fun epaper(main: MainActivity): EPaperMainFragment {
        // Child 2 of the bottom bar is the epaper button; the e-paper splash comes first, so shown
        // waits for the sections fragment to be resumed.
        main.findViewById<BottomBarView>(R.id.bottom_bar).getChildAt(2).performClick()
        return shown(main)
    }

    private fun shown(main: MainActivity) =
        AppRun.waitFor { main.supportFragmentManager.fragments.filterIsInstance<EPaperMainFragment>().firstOrNull()?.takeIf { it.isResumed } }

    /** Taps a section of the slider menu and waits for a new inner fragment of type [T]. */
    private inline fun <reified T : Fragment> section(epaper: EPaperMainFragment, title: String): T {
        // The inner fragment shown before the tap, so inner can wait for a different instance.
        val before = epaper.childFragmentManager.findFragmentById(R.id.inner_content_fragment)
        val menu = epaper.requireView().findViewById<ViewGroup>(R.id.slider_menu)
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        return inner(epaper, before)
    }

    /**
     * as? with the reified T yields null for any other fragment type, so the wait continues; the
     * identity check against before lets a replacement of the same type be detected.
     */
    private inline fun <reified T : Fragment> inner(epaper: EPaperMainFragment, before: Fragment? = null): T = AppRun.waitFor {
        (epaper.childFragmentManager.findFragmentById(R.id.inner_content_fragment) as? T)?.takeIf { it !== before && it.isResumed }
    }

    /**
     * Depth-first, in child order: a view that is not VISIBLE drops its whole subtree, and empty
     * texts are left out.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is TextView -> listOf(v.text.toString()).filter { it != "" }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Waits for both an adapter with items and laid-out children, since tap needs a view holder
     * for the position.
     */
    private fun filled(root: View, id: Int) =
        AppRun.waitFor { root.findViewById<RecyclerView>(id).takeIf { (it.adapter?.itemCount ?: 0) > 0 && it.childCount > 0 } }

    private fun tap(list: RecyclerView, position: Int, id: Int? = null) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the !! then throws.
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
    }

    /** An issue downloaded by the app's own repository (timone saved in the issue's folder, row in the issues table). */
    private fun download(newspaper: String, edition: String, issue: String): File {
        // runBlocking waits for the suspend call; the folder returned is
        // issuesDir/newspaper/issue/edition, with the issue before the edition.
        runBlocking { component.provideHydraRepository().getTimone(newspaper, edition, issue) }
        return File(DSApplication.settings.issuesDir, "$newspaper/$issue/$edition")
    }

    /** J5: today's covers per edition, the date title, the edition selector and the reload row. */
    @Test
    fun newsstandShowsTodaysCoversPerEdition() {
        val epaper = epaper(main())
        val newsstand = inner<NewsstandFragment>(epaper)
        val view = newsstand.requireView()
        val pager = AppRun.waitFor { view.findViewById<ViewPager>(R.id.newsstand_pager).takeIf { it.adapter != null } }
        assertEquals("giovedì 10/12/2026", view.findViewById<TextView>(R.id.newsstand_title).text.toString())
        // Two pages, one per edition of today's newspaper, as the spinner below lists.
        assertEquals(2, pager.adapter!!.count)
        // Glide was torn down before the test, so this cover request reaches the backend instead
        // of being served from memory.
        AppRun.waitFor { AppRun.backend().calls().takeIf { it.contains("/static/newspapers/REP/MILANO/20261210/cover_high_2x.jpg") } }

        val spinner = AppRun.waitFor { (0 until pager.childCount).map { pager.getChildAt(it).findViewById<Spinner>(R.id.pager_item_editions_selector_list) }.firstOrNull { it.visibility == View.VISIBLE } }
        // Each spinner row is rendered through the adapter and its first visible text kept.
        assertEquals(listOf("Milano", "Nazionale"), (0 until spinner.count).map { spinner.adapter.getView(it, null, spinner).let { v -> texts(v).first() } })
        spinner.setSelection(1)
        AppRun.waitFor { AppRun.backend().calls().takeIf { it.contains("/static/newspapers/REP/NAZIONALE/20261210/cover_high_2x.jpg") } }
        // The choice is stored under pager position 0 with the edition code, not its label.
        assertEquals(mapOf(0 to "NAZIONALE"), PreferencesManager.getSelectedEditionsMap(app))

        view.findViewById<View>(R.id.row_reload).also { assertTrue(it.isShown) }.performClick()
        // The reload row replaces the newsstand fragment; passing the old one makes inner wait for
        // the new instance.
        val reloaded = inner<NewsstandFragment>(epaper, newsstand)
        AppRun.waitFor { reloaded.requireView().findViewById<ViewPager>(R.id.newsstand_pager).adapter?.takeIf { it.count == 2 } }
    }

    /** J6: the editions that are not attachments, then an edition's issues from act=archive. */
    @Test
    fun archiveListsEditionsThenAnEditionsIssues() {
        val epaper = epaper(main())
        val selector = section<CompactViewEditionsSelectorFragment>(epaper, "Arretrati")
        val editions = filled(selector.requireView(), R.id.grid_container)
        // Nazionale appears twice because two newspapers share the edition code, as the last
        // archive test shows.
        assertEquals(listOf("Milano", "Nazionale", "Nazionale"), texts(editions))

        tap(editions, 0)
        val issues = inner<EditionIssuesFragment>(epaper, selector)
        assertEquals(listOf("giovedì", "10 dicembre 2026"), texts(filled(issues.requireView(), R.id.grid_container)))
        assertTrue(AppRun.backend().calls().contains("/hydra/api.php?act=archive"))
    }

    /** J7: the attachment editions (code name ALLEGATI) and their issues. */
    @Test
    fun supplementsListAttachmentEditionsAndTheirIssues() {
        val epaper = epaper(main())
        val selector = section<CompactViewEditionsSelectorFragment>(epaper, "Supplementi")
        val editions = filled(selector.requireView(), R.id.grid_container)
        assertEquals(listOf("Il Venerdì"), texts(editions))

        tap(editions, 0)
        val issues = inner<EditionIssuesFragment>(epaper, selector).requireView()
        // Waits until the issues pager has created a page before reading texts.
        val pager = AppRun.waitFor { issues.findViewById<ViewPager>(R.id.issues_pager).takeIf { it.childCount > 0 } }
        assertEquals(listOf("Indietro", "Il Venerdì", "4 dicembre 2026"), texts(issues))
        assertEquals(1, pager.adapter!!.count)
    }

    /** J8: the downloaded issues of the device; select all and delete removes their files and rows. */
    @Test
    fun myCopiesListsDownloadedIssuesAndDeletesThem() {
        val main = main()
        // Both issues are saved before the screen opens, so the list reads them from the table at
        // first display.
        val folders = listOf(download("REP", "NAZIONALE", "20261210"), download("REP", "NAZIONALE", "20261209"))
        val mine = section<DownloadedIssuesFragment>(epaper(main), "Le mie copie").requireView()
        val list = filled(mine, R.id.grid_container)
        assertEquals(listOf("giovedì", "10 dicembre 2026", "mercoledì", "9 dicembre 2026"), texts(list))

        mine.findViewById<View>(R.id.select_all_button).performClick()
        // One looper pass lets the click's update run before the button label is read.
        AppRun.waitFor { true }
        assertEquals("Deseleziona tutto", mine.findViewById<TextView>(R.id.select_all_button).text.toString())
        mine.findViewById<View>(R.id.delete_button).performClick()
        AppRun.waitFor { mine.findViewById<View>(R.id.no_items_label).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Copie eliminate", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Nessuna copia scaricata"), texts(mine))
        // Delete clears both sides: no rows left in the issues table and no issue folders on disk.
        assertTrue(db.allDownloadedIssues.isEmpty())
        assertFalse(folders[0].exists() || folders[1].exists())
    }

    /** J9: saved articles from the favourites table; one opens in ArticleActivity. */
    @Test
    fun favouritesListSavedArticlesAndOpenOne() {
        val main = main()
        // Inserted straight into the table; the list shows the headline with its HTML tags
        // removed.
        db.insertFavorite(FavoriteArticle(newspaper = "REP", edition = "NAZIONALE", edition_description = "Nazionale",
            issue = "20261210", issue_description = "10 dicembre 2026", article_id = 7, headline = "<p>Il titolo</p>", page_number = 2))
        val favourites = section<FavoriteArticlesFragment>(epaper(main), "Preferiti")
        val list = filled(favourites.requireView(), R.id.favorites_list)
        assertEquals(listOf("Il titolo", "10 dicembre 2026 - Nazionale"), texts(list))

        tap(list, 0)
        val article = AppRun.next(ArticleActivity::class.java)
        // The tapped favourite reaches ArticleActivity as a serialized Favorite with the same
        // article id.
        assertEquals(7, (article.intent.getSerializableExtra(ArticleActivity.ARGUMENT_KEY_FAVORITE) as Favorite).article_id)
    }

    /** J12: dsh://invoke/show_memory_manager: folder size, auto-delete switch, keep times, my copies, delete all. */
    @Test
    fun memoryManagerShowsSizeSettingsAndDeletesAll() {
        val main = main()
        download("REP", "MILANO", "20261210")
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(main, "dsh://invoke/show_memory_manager")
        val memory = AppRun.next(SecondaryPageActivity::class.java)
        val size = memory.findViewById<TextView>(R.id.memory_manager_size)
        // One download was made, so the size text must not read zero.
        assertTrue(size.text.startsWith("Spazio occupato: ") && size.text != "Spazio occupato: 0")

        val switch = memory.findViewById<SwitchCompat>(R.id.switch_auto_delete_enabled)
        val keep = memory.findViewById<Spinner>(R.id.row_newspaper_spinner)
        assertTrue(switch.isChecked && keep.isEnabled)
        // Positions map to keep times: 0 on the newspaper row gives ONE_WEEK and 7 on the
        // supplements row gives ONE_YEAR, as read back below.
        keep.setSelection(0)
        memory.findViewById<Spinner>(R.id.row_supplements_spinner).setSelection(7)
        AppRun.waitFor { true }
        assertEquals(StorageTime.ONE_WEEK, PreferencesManager.getNewspapersStorageTime(app))
        assertEquals(StorageTime.ONE_YEAR, PreferencesManager.getAttachmentsStorageTime(app))
        switch.performClick()
        // takeUnless returns the spinner only once it is disabled, so the wait ends when the
        // switch's change has reached the row.
        AppRun.waitFor { keep.takeUnless { it.isEnabled } }
        assertFalse(PreferencesManager.getAutoDeleteEnabled(app))

        memory.findViewById<View>(R.id.open_downloaded_issues_button).performClick()
        // The button opens MainActivity with the e-paper fragment on my copies, which holds the
        // one download.
        val mine = inner<DownloadedIssuesFragment>(shown(AppRun.next(MainActivity::class.java)))
        assertEquals(1, filled(mine.requireView(), R.id.grid_container).adapter!!.itemCount)

        memory.findViewById<View>(R.id.delete_all_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { size.takeIf { it.text == "Spazio occupato: 0" } }
        assertTrue(db.allDownloadedIssues.isEmpty())
    }

    /** J13: dsh://invoke/show_info: OS, version, device and ids rows (nobody signed in); copy all. */
    @Test
    fun infoPageListsDeviceRowsAndCopiesThem() {
        val main = main()
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(main, "dsh://invoke/show_info")
        val info = AppRun.next(SecondaryPageActivity::class.java)
        val rows = texts(filled(info.window.decorView, R.id.info_rows))
        // The OS, version and model rows come from Robolectric's device; the device id must match
        // settings.
        assertEquals(listOf("Sistema operativo", "Android 15", "Versione app", "1.0", "Modello", "robolectric robolectric",
            "ID dispositivo", DSApplication.settings.deviceId), rows)

        info.findViewById<View>(R.id.copy_all).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The clipboard holds every row joined by newlines, with one trailing newline.
        assertEquals(rows.joinToString("\n", postfix = "\n"), clip)
        assertEquals("Testo copiato", ShadowToast.getTextOfLatestToast())
    }

    /** Rule: at start, with auto-delete on, a newspaper past its keep time goes; a supplement within its own stays; ageing one issue leaves the others' dates. */
    @Test
    fun autoDeleteRemovesIssuesPastTheirKeepTime() {
        main()
        val recent = download("REP", "MILANO", "20261210")
        val old = download("REP", "NAZIONALE", "20261209")
        // 20 × 86,400,000 ms is 1,728,000,000 ms, twenty days back, applied to the REP NAZIONALE
        // row.
        db.updateDownloadedIssue(System.currentTimeMillis() - 20 * 86400000L, "REP", "REP", "NAZIONALE")
        val supplement = download("ALLEGATI", "VENERDI", "20261204")
        db.updateDownloadedIssue(System.currentTimeMillis() - 20 * 86400000L, "ALLEGATI", "ALLEGATI", "VENERDI")
        PreferencesManager.setAutoDeleteEnabled(app, true)

        // Clearing the flag makes the second launcher start go through the start-up steps again,
        // where the checks below show auto-delete ran.
        DSApplication.bootstrapCompleted = false
        AppRun.startFromLauncher()
        AppRun.next(MainActivity::class.java)
        // The newspaper aged twenty days is gone from table and disk; the supplement aged the same
        // stays, as does the recent issue whose date was left alone.
        assertNull(db.getDownloadedIssue("REP", "NAZIONALE", "20261209"))
        assertFalse(old.exists())
        assertNotNull(db.getDownloadedIssue("ALLEGATI", "VENERDI", "20261204"))
        assertNotNull(db.getDownloadedIssue("REP", "MILANO", "20261210"))
        assertTrue(supplement.exists() && recent.exists())
    }

    /** Rule: delete removes only the ticked issues, files and rows. */
    @Test
    fun deleteRemovesOnlyTheSelectedIssues() {
        val main = main()
        val kept = download("REP", "NAZIONALE", "20261210")
        val ticked = download("REP", "NAZIONALE", "20261209")
        val mine = section<DownloadedIssuesFragment>(epaper(main), "Le mie copie").requireView()
        // Ticks only the checkbox in row 1, the older issue, since the list shows newest first.
        tap(filled(mine, R.id.grid_container), 1, R.id.checkbox)
        mine.findViewById<View>(R.id.delete_button).performClick()
        AppRun.waitFor { filled(mine, R.id.grid_container).takeIf { it.adapter!!.itemCount == 1 } }
        assertEquals(listOf("giovedì", "10 dicembre 2026"), texts(mine.findViewById(R.id.grid_container)))
        assertEquals(listOf("20261210"), db.allDownloadedIssues.map { it.issue })
        assertTrue(kept.exists() && !ticked.exists())
    }

    /** Rule: an archive edition shows only its own issues, also when two newspapers share the edition code. */
    @Test
    fun archiveShowsOnlyTheChosenEditionsIssues() {
        val epaper = epaper(main())
        // Positions 1 and 2 are the two Nazionale entries of the editions list after Milano; they
        // share the code yet show different issues.
        listOf(1 to listOf("giovedì", "10 dicembre 2026", "mercoledì", "9 dicembre 2026"), 2 to listOf("giovedì", "10 dicembre 2026"))
            .forEach { (position, shown) ->
                val selector = section<CompactViewEditionsSelectorFragment>(epaper, "Arretrati")
                tap(filled(selector.requireView(), R.id.grid_container), position)
                val issues = inner<EditionIssuesFragment>(epaper, selector)
                assertEquals(shown, texts(filled(issues.requireView(), R.id.grid_container)))
                // Going back to Edicola makes the next Arretrati tap create a new selector for
                // inner to wait for.
                section<NewsstandFragment>(epaper, "Edicola")
            }
    }

    /** Rule: an empty list says so: no downloaded editions, no saved articles. */
    @Test
    fun emptyListsShowTheirMessage() {
        val epaper = epaper(main())
        // With nothing downloaded, Le mie copie shows an editions selector with its empty message
        // instead of the downloaded-issues list.
        val mine = section<CompactViewEditionsSelectorFragment>(epaper, "Le mie copie")
        assertEquals(listOf("Nessuna edizione disponibile"), texts(mine.requireView()))
        val favourites = section<FavoriteArticlesFragment>(epaper, "Preferiti")
        // Waits for the error label, since the empty favourites result arrives after the fragment
        // resumes.
        AppRun.waitFor { favourites.requireView().findViewById<View>(R.id.error_message).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("Nessun articolo salvato"), texts(favourites.requireView()))
    }
}
