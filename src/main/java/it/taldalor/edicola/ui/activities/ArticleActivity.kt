/*
 * Shows one newspaper article in a web view, with a toolbar for email sharing, text size,
 * text-to-speech and bookmarking, and reports opening, closing and toolbar actions to the stats
 * handler. An intent from either openArticleIntent factory carries one of two things. The first is
 * an article id with a Timone and Page, from which onCreate loads the article out of the issue's
 * SQLite file and builds a Favorite. The second is a ready Favorite. ArticleWebview renders that
 * Favorite and calls back through ArticleWebviewEvents, while SettingsView reports font changes
 * through SettingsViewEvents. Button handlers update ArticleViewModel, whose LiveData observers
 * redraw the toolbar icons.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.convertToHtml
import it.taldalor.edicola.common.hideSystemUI
import it.taldalor.edicola.common.stripTags
import it.taldalor.edicola.databinding.ActivityArticleBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.mappers.toFavoriteArticle
import it.taldalor.edicola.utils.SQLiteHelper
import it.taldalor.edicola.viewmodels.ArticleViewModel
import it.taldalor.flipper.article.AbsActivityArticle
import it.taldalor.flipper.article.ArticleWebview
import it.taldalor.flipper.article.ArticleWebviewEvents
import it.taldalor.flipper.article.SettingsView
import it.taldalor.flipper.models.Favorite
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Timone
import it.taldalor.utility.SQLiteTimoneHelper
import it.taldalor.utility.Utility
import it.taldalor.utils.Utils
import org.jsoup.Jsoup

class ArticleActivity : AbsActivityArticle(),
    ArticleWebviewEvents, SettingsView.SettingsViewEvents {

    /**
     * Built lazily by viewModels(), then given its dependencies by appComponent.inject at the
     * start of onCreate, before any observer or call touches it.
     */
    private val mViewModel: ArticleViewModel by viewModels()

    private lateinit var mArticleWebview: ArticleWebview
    private lateinit var mSettingsView: SettingsView

    private var articleId: String = ""
    private var timone: Timone? = null
    private var page: Page? = null
    private var isAFavorite: Boolean = false
    private var searchString : String = ""
    private var categoryTerm : String = ""

    private var isAttachment: Boolean = false
    /**
     * Filled only when onCreate loads the article from SQLite. With a Favorite extra, wordCount
     * and articleRef keep their defaults of 0 and "" in every stats map.
     */
    private var wordCount : Int = 0
    private var trackRef : String = ""
    private var from : String = ""
    private var articleRef : String = ""

    private lateinit var mBinding: ActivityArticleBinding

    companion object {

        /**
         * Extra keys shared by the factories and onCreate. Neither factory puts is_attachment or
         * is_favorite, so onCreate reads both as false unless the caller adds them.
         */
        const val ARGUMENT_KEY_ARTICLEID = "compact_issue"
        const val ARGUMENT_KEY_TIMONE = "timone"
        const val ARGUMENT_KEY_PAGE = "page"
        const val ARGUMENT_KEY_SEARCH_STRING = "search_string"
        const val ARGUMENT_KEY_TRACK_REF = "track_ref"
        const val ARGUMENT_KEY_FROM = "from"
        const val ARGUMENT_KEY_CATEGORY_TERM = "category_term"
        const val ARGUMENT_KEY_IS_ATTACHMENT = "is_attachment"
        const val ARGUMENT_KEY_IS_FAVORITE = "is_favorite"
        const val ARGUMENT_KEY_FAVORITE = "favorite"

        /**
         * Intent for an article identified by id inside an issue. The id must be numeric, and a
         * Timone must be passed, because onCreate needs both to find the article in SQLite. A null
         * trackRef is read back as "".
         */
        fun openArticleIntent(context: Context, articleId: String, timone: Timone? = null, from: String = "", page : Page? = null, searchString: String = "", trackRef: String?, categoryTerm: String = ""): Intent {
            val intent = Intent(context, ArticleActivity::class.java)
            intent.putExtra(ARGUMENT_KEY_ARTICLEID, articleId)
            intent.putExtra(ARGUMENT_KEY_FROM, from)
            intent.putExtra(ARGUMENT_KEY_TIMONE, timone)
            intent.putExtra(ARGUMENT_KEY_PAGE, page)
            intent.putExtra(ARGUMENT_KEY_TRACK_REF, trackRef)
            intent.putExtra(ARGUMENT_KEY_SEARCH_STRING, searchString)
            intent.putExtra(ARGUMENT_KEY_CATEGORY_TERM, categoryTerm)
            return intent
        }

        /**
         * Intent for an already built Favorite. No id, Timone or Page is put, so onCreate skips
         * the SQLite lookup.
         */
        fun openArticleIntent(
            context: Context,
            favorite: Favorite,
            from: String = "",
            searchString: String = "",
            trackRef: String?,
            categoryTerm: String = ""
        ): Intent {
            val intent = Intent(context, ArticleActivity::class.java)
            intent.putExtra(ARGUMENT_KEY_FROM, from)
            intent.putExtra(ARGUMENT_KEY_FAVORITE, favorite)
            intent.putExtra(ARGUMENT_KEY_TRACK_REF, trackRef)
            intent.putExtra(ARGUMENT_KEY_SEARCH_STRING, searchString)
            intent.putExtra(ARGUMENT_KEY_CATEGORY_TERM, categoryTerm)
            return intent
        }

        /**
         * Joins the article id and the tag-stripped headline, cut to 150 characters. For example,
         * id 42 with a 200-character headline yields "42-" followed by the headline's first 150
         * characters. A null headline gives "42-".
         */
        fun articleTitleForTracking(favorite : Favorite): String =
            "${favorite.article_id}-${stripTags(favorite.headline ?: "").let { if (it.length > 150) it.substring(0, 150) else it }}"
    }

    /**
     * Constant "where" value for every toolbar action tracked here.
     */
    private val whereValue: String
        get() = "epaper"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as DSApplication).appComponent
            .inject(mViewModel)

        articleId = intent.getStringExtra(ARGUMENT_KEY_ARTICLEID) ?: ""
        timone = intent.getSerializableExtra(ARGUMENT_KEY_TIMONE) as Timone?
        page = intent.getSerializableExtra(ARGUMENT_KEY_PAGE) as Page?

        searchString = intent.getStringExtra(ARGUMENT_KEY_SEARCH_STRING) ?: ""
        categoryTerm = intent.getStringExtra(ARGUMENT_KEY_CATEGORY_TERM) ?: ""

        trackRef = intent.getStringExtra(ARGUMENT_KEY_TRACK_REF) ?: ""
        isAttachment = intent.getBooleanExtra(ARGUMENT_KEY_IS_ATTACHMENT, false)
        isAFavorite = intent.getBooleanExtra(ARGUMENT_KEY_IS_FAVORITE, false)

        favorite = intent.getSerializableExtra(ARGUMENT_KEY_FAVORITE) as Favorite?

        from = intent.getStringExtra(ARGUMENT_KEY_FROM) ?: ""

        // Without a Favorite extra, the timone must be non-null (the !! throws otherwise), and
        // articleId must parse as an Int, so "" throws NumberFormatException.
        if (favorite == null) {
            val timone = this.timone!!
            val pathSQLite = timone.getPathSQLite(this)
            val article = SQLiteTimoneHelper.loadArticle(pathSQLite, articleId.toInt())
            articleRef = SQLiteHelper.getArticleReference(pathSQLite, articleId)
            wordCount = SQLiteHelper.getWordCount(pathSQLite, articleId)
            favorite = Favorite.parseFavorite(this, this.timone, page, article)
        }

        // Only normal-size screens are locked to portrait; other sizes keep free rotation.
        if (Utils.isNormalScreen(this)) {
            Utils.lockOrientationPortrait(this)
        }

        mBinding = ActivityArticleBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        val webview = mBinding.webview
        // The web view receives the Favorite settled above, which the rest of the activity treats
        // as non-null.
        mArticleWebview = ArticleWebview(webview,
            favorite,
            DSApplication.settings.getArticleTemplateUrl(false, false))
        mArticleWebview.setEvents(this)

        mSettingsView = SettingsView()
        mSettingsView.onCreate(this)
        mSettingsView.setOnSettingsViewEvents(this)

        mBinding.appBarArticle.btnBack.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnShare.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnTextSize.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnTextToSpeech.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnBookmark.setOnClickListener(toolbarBtnsOnclick)

        // Observers are registered before checkIsFavorite, so the bookmark icon reflects the first
        // result the view model posts.
        mViewModel.textSizeButtonSelected.observe(this, mTextSizeButtonStatus)
        mViewModel.textToSpeechButtonSelected.observe(this, mTextToSpeechButtonStatus)
        mViewModel.favoriteButtonSelected.observe(this, mFavoriteButtonStatus)

        mViewModel.checkIsFavorite(toFavoriteArticle(favorite))

        // Skipped when the activity is recreated, for example after rotation, so one opening of an
        // article is tracked once.
        if (savedInstanceState == null) {

            // With a Timone, the stats use it directly. Without one, newspaper, edition and issue
            // come from the Favorite, and the !! operators throw if any of them is null.
            val map = if (timone != null) {
                statsParamsMap(
                    navia_s = from,
                    timone = timone,
                    page = favorite.page_number.toString(),
                    navia_sg = categoryTerm,
                    position = searchString,
                    title = articleTitleForTracking(favorite),
                    source = trackRef,
                    reference = articleRef,
                    wordCount = wordCount
                )
            } else {
                statsParamsMap(
                    navia_s = from,
                    newspaper = favorite.newspaper_description!!,
                    edition = favorite.edition_description!!,
                    page = favorite.page_number.toString(),
                    navia_sg = categoryTerm,
                    position = searchString,
                    title = articleTitleForTracking(favorite),
                    source = trackRef,
                    issue = favorite.issue!!,
                    reference = articleRef,
                    wordCount = wordCount
                )
            }
            // The event name tells an attachment apart from a regular article, based on the
            // is_attachment extra.
            DSApplication.statsHandler?.trackPage(if (isAttachment.not()) "apertura_articolo_nazionale" else "apertura_articolo_allegato", map)
        }
    }

    /**
     * Text-to-speech initialization callback. Once the engine exists, the web view's speaking
     * state is synced with it.
     */
    override fun onInit(status: Int) {
        super.onInit(status)

        if (textToSpeech != null) {
            mArticleWebview.setSpeaking(textToSpeech.isSpeaking)
        }
    }

    private val toolbarBtnsOnclick = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.btn_share -> {
                DSApplication.statsHandler?.trackAction(
                    "apertura_share", statsParamsMap(
                        navia_s = from,
                        where = whereValue
                    )
                )

                shareEmail(favorite, this)
            }
            R.id.btn_text_size -> {
                // Passes the visibility the panel is about to have, so the icon turns selected as
                // the panel opens and unselected as it closes.
                mViewModel.setTextSizeButtonStatus(!mSettingsView.isVisible())

                if (mSettingsView.isVisible()) {
                    mSettingsView.hide()
                } else {
                    // Opens the panel 140 dp above the bottom of the screen. For example, with a
                    // screen height of 1920 px and 140 dp converted to 420 px, the offset is 1500.
                    val y = Utility.getScreenSize(this).y
                    mSettingsView.show((y - Utility.convertDpToPixel(140f)).toInt())
                }
            }
            R.id.btn_text_to_speech -> {
                val textToSpeech = getTextToSpeech(this, this)

                // Only the switch from silent to speaking is tracked, not stopping.
                if (textToSpeech.isSpeaking.not()) {
                    DSApplication.statsHandler?.trackAction(
                        "text_to_speech", statsParamsMap(
                            navia_s = from,
                            where = whereValue
                        )
                    )
                }

                // The icon state is the opposite of the current speaking state, read before
                // speak() runs.
                mViewModel.setTextToSpeechButtonStatus(!textToSpeech.isSpeaking)
                speak()
            }
            R.id.btn_bookmark -> {
                DSApplication.statsHandler?.trackAction(
                    "salvataggio_preferito", statsParamsMap(
                        navia_s = from,
                        where = whereValue
                    )
                )
                // Toggles the bookmark through the view model, which then updates the icon via
                // mFavoriteButtonStatus.
                saveFavorite(favorite)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The system bars are hidden again each time the window regains focus, for example after a
        // dialog closes.
        if (hasFocus)
            hideSystemUI(window)
    }

    @Deprecated("Deprecated in Java", ReplaceWith("finish()"))
    override fun onBackPressed() {
        finish()
    }

    /**
     * Speech state and the icon are reset before pausing, so the activity never resumes showing a
     * stale speaking state.
     */
    override fun onPause() {
        mViewModel.setTextToSpeechButtonStatus(false)
        mArticleWebview.setSpeaking(false)
        mArticleWebview.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The text-to-speech instance is requested again on each resume, so onInit can re-sync the
        // web view.
        getTextToSpeech(this, this)

        mArticleWebview.onResume()
        mArticleWebview.setEmail(false)
    }

    override fun onDestroy() {
        mSettingsView.onDestroy()
        mArticleWebview.onDestroy()

        // The close event always sends newspaper and edition from the Favorite with !!, so a
        // Favorite missing either throws here. It also sends timone, which is null on the Favorite
        // path.
        DSApplication.statsHandler?.trackPage(
            "chiusura_articolo", statsParamsMap(
                navia_s = from,
                newspaper = favorite.newspaper_description!!,
                edition = favorite.edition_description!!,
                timone = timone,
                page = favorite.page_number.toString(),
                navia_sg = categoryTerm,
                position = searchString,
                title = articleTitleForTracking(favorite),
                source = trackRef,
                reference = articleRef,
                wordCount = wordCount
            )
        )

        super.onDestroy()
    }

    override fun delete() {
        TODO("Not yet implemented")
    }

    /**
     * If input is longer than maxLength, whole words split on whitespace are added, each preceded
     * by a space, while the total stays within maxLength, then "..." is appended. So the result
     * starts with a space and can run 3 characters past maxLength. For example, "aa bb cc" with
     * maxLength 5 gives " aa", since " aa bb" is 6, and returns " aa...".
     */
    private fun ellipsize(input: String, maxLength: Int): String? {
        var finalText = ""
        if (input.length > maxLength) {
            val regexPattern = Regex("\\s+")
            for (word in regexPattern.split(input)) {
                if (finalText.plus(" ").plus(word).length > maxLength)
                    break
                finalText += " ".plus(word)
            }
            finalText = finalText.plus("...")
        } else {
            finalText = input
        }
        return finalText
    }

    /**
     * Builds the subject and body from the string resources. The headline is reduced to plain text
     * by Jsoup, and the body holds the first 200 characters of the stripped article text, cut at a
     * word. Any exception while building the intent or starting the chooser is caught and ignored.
     */
    private fun shareEmail(currentFavorite : Favorite, context : Context) {
        try {
            val headline = Jsoup.parse(currentFavorite.headline ?: "").text()

            val text = ellipsize(stripTags(currentFavorite.text ?: ""), 200)

            val subject = String.format(context.getString(R.string.share_object), headline)
            val message = String.format(context.getString(R.string.share_text), headline, headline, text)
            // Build a mailto intent with subject and body.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, Jsoup.parse(subject).text())
            intent.putExtra(Intent.EXTRA_TEXT, convertToHtml(message))
            // The same HTML body goes into both the plain and HTML text extras.
            intent.putExtra(Intent.EXTRA_HTML_TEXT, convertToHtml(message))

            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)))
        } catch (ex: Exception) {}
    }

    override fun startLoading() {
        // Called by ArticleWebview when loading starts. The progress bar stays until
        // completedLoading hides it.
        mBinding.progressBar.visibility = View.VISIBLE
    }

    override fun completedLoading() {
        mBinding.background.visibility = View.GONE
        mBinding.progressBar.visibility = View.GONE

        // A bookmarked article is marked in the page only after it has loaded, so the web view has
        // content to update.
        if (isFavorite)
            mArticleWebview.setFavorite()

        // The stored font size is loaded before it is read, so the web view starts at the saved
        // size.
        mSettingsView.loadFontSize()
        mArticleWebview.setDefaultFontSize(mSettingsView.getCurrentFontSize())
    }

    override fun fullscreen() { }

    override fun openSettings(offsetY: Int) {
        // The panel's offset is corrected by the web view's current scroll, so it opens beside the
        // element that asked for it.
        mSettingsView.show(offsetY - mArticleWebview.getCurrentScrollY())
        mArticleWebview.setSettings(true)
    }

    override fun setSpeaking(speaking: Boolean) {
        mArticleWebview.setSpeaking(speaking)
    }

    /**
     * The toolbar share button uses the private two-argument shareEmail; this web view callback
     * does nothing.
     */
    override fun shareEmail() { }

    override fun saveFavorite(favorite: Favorite?) {
        // A null Favorite is ignored.
        favorite?.let {
            mViewModel.toggleFavoriteButton(toFavoriteArticle(it))
        }
    }

    override fun close() {
        mArticleWebview.setSettings(false)
    }

    override fun textSizeChanged(fontOffset: Int) {
        // Any offset of zero or below is reported as "minus".
        val fontSize = if (fontOffset > 0) "plus" else "minus"

        DSApplication.statsHandler?.trackAction(
            "cambio_dimensione_testo", statsParamsMap(
                navia_s = from,
                where = whereValue,
                positive = fontSize
            )
        )

        mArticleWebview.setFontSize(fontOffset)
    }

    /**
     * Each observer swaps the toolbar icon between its selected and normal drawable, following the
     * Boolean the view model posts.
     */
    private val mTextSizeButtonStatus = Observer<Boolean> {
        mBinding.appBarArticle.btnTextSize.setImageDrawable(
            ContextCompat.getDrawable(
                this, if (it) R.drawable.ic_issue_reader_toolbar_text_size_selected
                else R.drawable.ic_issue_reader_toolbar_text_size
            )
        )
    }

    private val mTextToSpeechButtonStatus = Observer<Boolean> {
        mBinding.appBarArticle.btnTextToSpeech.setImageDrawable(
            ContextCompat.getDrawable(
                this, if (it) R.drawable.ic_issue_reader_toolbar_text_to_speech_selected
                else R.drawable.ic_issue_reader_toolbar_text_to_speech
            )
        )
    }

    private val mFavoriteButtonStatus = Observer<Boolean> {
        mBinding.appBarArticle.btnBookmark.setImageDrawable(
            ContextCompat.getDrawable(
                this, if (it) R.drawable.ic_issue_reader_toolbar_favorite_selected
                else R.drawable.ic_issue_reader_toolbar_favorite
            )
        )
    }

}
