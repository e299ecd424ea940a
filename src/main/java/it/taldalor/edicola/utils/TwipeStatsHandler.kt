/*
 * Converts reader events into element-in-view events sent through an ErSDK instance, but only when
 * the Twipe service config var equals "true". trackAction and trackPage both hand off to
 * trackForTwipe. That method maps the event key to an action id through a key map loaded at
 * construction, and reads page geometry or article details from the payload. It then builds Page
 * and Article objects with percentages in view, wraps them in a Publication and Bundle, attaches
 * user data and calls erSDK.track. The key map and erSDK.init are set up only when the flavor
 * check passes; without the map every action id lookup yields null. The other StatsHandler
 * overrides return their input unchanged or an empty map.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator
import com.ixtazo.lib.ersdk.ErSDK
import com.ixtazo.lib.ersdk.elements.EventData
import com.ixtazo.lib.ersdk.elements.EventType
import com.ixtazo.lib.ersdk.elements.bundle.Article
import com.ixtazo.lib.ersdk.elements.bundle.Bundle
import com.ixtazo.lib.ersdk.elements.bundle.Page
import com.ixtazo.lib.ersdk.elements.bundle.Publication
import com.ixtazo.lib.ersdk.elements.userdata.UserData
import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.common.stripTags
import it.taldalor.edicola.models.local.GeometryData
import it.taldalor.edicola.models.local.GeometryEssential
import it.taldalor.edicola.models.store.FavoriteArticle
import timber.log.Timber
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * The subscriptionHandler given here goes to the base class; trackForTwipe casts the inherited
 * subscriptionHandler back to CustomSubscriptionHandler to read lastAuthInfo.
 */
open class TwipeStatsHandler(
    application: Application,
    subscriptionHandler: CustomSubscriptionHandler,
    val privacyHandler: PrivacyHandler,
    val settings: Settings,
    val erSDK: ErSDK,
) : StatsHandler(application, subscriptionHandler) {

    /**
     * The action-id constants are compared with the values of twipeKeysMap in trackForTwipe;
     * REPLICA is the fixed string passed to erSDK.track.
     */
    companion object {
        private const val REPLICA = "Replica"
        private const val ZOOM_ON_PAGE = "zoomOnPage"
        private const val PAN_ON_PAGE = "panOnPage"
        private const val OPEN_NEWSPAPER = "openNewspaper"
        private const val OPEN_SUPPLEMENT = "openSupplement"
        private const val OPEN_ARTICLE = "openArticle"
        private const val CLOSE_ARTICLE = "closeArticle"
        private const val GO_TO_PAGE = "gotoPage"
        private const val BUILD_TYPE_MAIN = "main"
        private const val BUILD_TYPE_SUPPLEMENT = "supplement"
        private const val TYPE_SUBSCRIBER = "subscriber"
        private const val TYPE_ANONYMOUS = "anonymous"
    }

    val buildFlavor = "limes"
    var buildType = ""
    /**
     * articleRef, wordCount and articleTitle are kept between calls: an openArticle or
     * closeArticle payload that has all three keys overwrites them. The article branch then reads
     * them back, so a payload missing those keys reuses the previous article's values.
     */
    var articleRef: String = ""
    /**
     * Stays -1 until the first complete article payload arrives; a null count inside such a
     * payload becomes 0.
     */
    var wordCount: Int = -1
    var articleTitle: String = ""
    /**
     * Read once at construction from DSApplication.settings, not from the injected settings. Both
     * tracking entry points compare it with the exact string "true".
     */
    var _twipeEnabled =
        DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TWIPE_ENABLED)
    val defaultPublicationFormat = "Replica"

    /**
     * These getters query configVarsManager on every access, so a config change is picked up on
     * the next tracked event.
     */
    private val testataPeriodici: String
        get() = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TWIPE_PRODUCT_NAME)
    private val erTag
        get() = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TWIPE_ER_TAG)
    private val thumbnailUrl: String
        get() = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TWIPE_THUMBNAILURL)

    /**
     * True only for an exact, case-sensitive match.
     */
    private fun checkBuildFlavor(buildFlavor: String): Boolean {
        return buildFlavor == "repubblica"
    }

    /**
     * Stays null unless init loads it, and then every key lookup in getActionEventId returns null.
     */
    private var twipeKeysMap: Map<String, String>? = null


    init {

        // Both the enabled flag and the flavor check must pass before the key map is loaded and
        // the SDK is initialised with erTag.
        if (_twipeEnabled == "true" && checkBuildFlavor(buildFlavor)) {
            twipeKeysMap =
                (application as CustomDSApplication).getTwipeKeys()
            Timber.i("twipeKeysMap %s", twipeKeysMap)

            // An IOException from erSDK.init is printed and swallowed, so construction completes
            // and the key map stays set.
            try {
                erSDK.init(erTag, ErSdkLoadingLogger())
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }

    }

    /**
     * Replaces every occurrence of each placeholder. For example, "x/{newspaper}/{page}.jpg" with
     * newspaper "REP" and page "3" becomes "x/REP/3.jpg". Placeholders missing from the template
     * are simply ignored.
     */
    private fun replaceThumbnailPlaceholder(
        url: String,
        newspaper: String,
        edition: String,
        issue: String,
        page: String
    ): String {
        return url.replace("{newspaper}", newspaper)
            .replace("{edition}", edition)
            .replace("{issue}", issue)
            .replace("{page}", page)
    }

    override fun trackAction(key: String, payload: Map<String, Any>) {
        if (_twipeEnabled == "true") {
            trackForTwipe(key, payload)
        }
    }

    override fun trackPage(key: String, payload: Map<String, Any>) {
        if (_twipeEnabled == "true") {
            trackForTwipe(key, payload)
        }
    }

    /**
     * This handler adds nothing to URLs, query strings, web view interfaces or purchase params;
     * only trackAction and trackPage do work.
     */
    override fun addTrackingParamsToUrl(url: String): String {
        return url
    }

    override fun addOpenIssueTrackingParams(queryParams: String): String {
        return queryParams
    }

    override fun initTrackingOnResume() {

    }

    override fun getTrackingWebviewInterfaces(context: Context): Map<String, Any> {
        return emptyMap()
    }

    override fun getSSOTransactionTrackingParams(startingPurchaseParams: Map<String, Any>): Map<String, String> {
        return emptyMap()
    }

    /**
     * Returns null when the key map was never loaded or the key is absent. trackForTwipe then
     * skips all payload parsing but may still send an event if checkKey accepts the key.
     */
    internal fun getActionEventId(key: String): String? {
        twipeKeysMap?.get(key)
        return twipeKeysMap?.get(key)
    }

    /**
     * This whitelist decides whether trackForTwipe sends anything. A key with an action id but not
     * listed here only updates the stored article fields.
     */
    internal fun checkKey(key: String): Boolean {
        return when (key) {
            "apertura_sfoglio",
            "apertura_nazionale",
            "zoom_pagina",
            "apertura_articolo_allegato",
            "background_applicazione_sfoglio",
            "chiusura_sfoglio",
            "pan_pagina",
            "chiusura_articolo",
            "apertura_allegato",
            "apertura_articolo_nazionale",
            -> true
            else -> false
        }
    }

    /**
     * Only the exact code "REP" is treated as the main publication; every other code becomes
     * "Supplement".
     */
    internal fun mapTypeReference(newspaper: String) =
        if (newspaper == "REP") "Main" else "Supplement"

    /**
     * Joins page, reordered date, edition and newspaper, cuts the result to 50 characters, then
     * lowercases it. Page "3", issue yyyyMMdd, edition "Roma" and newspaper "REP" give
     * "3_dd-MM-yyyy_roma_rep".
     */
    internal fun mapPageReference(pageIssue: String, issue: String, edition: String, newspaper: String): String {
        var id = "${pageIssue}_${reverseIssueToDate(issue, "-")}_${edition}_${newspaper}"
        if (id.length > 50) {
            id = id.substring(0, 50)
        }
        return id.lowercase(Locale.getDefault())
    }

    /**
     * Same 50-character cut and lowercase as the page id, but with no separator inside the date.
     * Newspaper "REP" and edition "Roma" give "rep_roma_ddMMyyyy".
     */
    internal fun mapBundleAndReferenceReference(newspaper: String, edition: String, pubDate: String): String {
        var id = "${newspaper}_${edition}_${reverseIssueToDate(pubDate)}"
        if (id.length > 50) {
            id = id.substring(0, 50)
        }
        return id.lowercase(Locale.getDefault())
    }

    /**
     * Keeps the original case and swaps "&" in the edition for "-e-", so edition "A&B" yields "REP
     * - A-e-B - dd-MM-yyyy".
     */
    internal fun mapBundleAndReferenceName(newspaper: String, edition: String, pubDate: String): String {
        val pattern = reverseIssueToDate(pubDate, "-")
        return "$newspaper - ${edition.replace("&", "-e-")} - $pattern"
    }

    /**
     * Expects yyyyMMdd: the first four characters are the year, the next two the month, and the
     * rest the day. The output is day, month, year joined by separator. The input needs at least
     * five characters, because shorter strings make chunked(...)[0] throw
     * IndexOutOfBoundsException.
     */
    private fun reverseIssueToDate(date: String, separator: String = ""): String {
        val year = date.chunked(4)[0]
        val month = date.drop(4).chunked(2)[0]
        val day = date.drop(6)
        return "${day}${separator}${month}${separator}${year}"
    }

    private fun trackForTwipe(key: String, payload: Map<String, Any>) {
        val checked = checkKey(key)
        val actionEventId = getActionEventId(key)

        // These are filled only for gotoPage, panOnPage and zoomOnPage events that carry both
        // geometry_data and rects. For every other event they stay null, which selects the article
        // branch or no page at all.
        var listMovedBlockSizes: List<List<GeometryData>>? = null
        var listPageSizes: MutableList<Rect>? = null


        if (actionEventId != null) {
            when (actionEventId) {
                // geometry_data holds one list of article blocks per page, and rects holds one
                // visible rectangle per page, matched by index.
                GO_TO_PAGE, PAN_ON_PAGE, ZOOM_ON_PAGE -> {
                    if (payload["geometry_data"] == null || payload["rects"] == null) {
                    } else {
                        listMovedBlockSizes = payload["geometry_data"] as List<List<GeometryData>>
                        listPageSizes = payload["rects"] as MutableList<Rect>
                    }
                }

                // All three article keys must be present. Otherwise the stored fields keep their
                // earlier values.
                OPEN_ARTICLE, CLOSE_ARTICLE -> {
                    if (payload["article_ref"] == null || payload["article_word_count"] == null || payload["detail_title"] == null) {
                    } else {
                        articleRef = payload["article_ref"] as String? ?: ""
                        wordCount = payload["article_word_count"] as Int? ?: 0
                        articleTitle = normalizeArticleTitleForTwipe(payload["detail_title"] as String? ?: "")
                    }
                }
            }
        }

        // Only whitelisted keys build and send an event. Non-geometry, non-article events still
        // send a bundle, with no pages.
        if (checked) {
            val pageSection = payload["page_section"] as String? ?: ""
            val newspaper = payload["newspaper"] as String? ?: ""
            val edition = payload["edition"] as String? ?: ""
            val date = payload["pub_date"] as String? ?: ""
            val pageNext = payload["page"] as String? ?: ""

            val articles = ArrayList<Article>()
            val pages = ArrayList<Page>()
            // Page numbers count up from the payload's "page", which must parse as an Int. Page
            // "4" with two rects yields pages 4 and 5.
            if (listMovedBlockSizes != null && listPageSizes != null) {
                for (page in 0 until listPageSizes.size) {
                    val pageNumber = pageNext.toInt() + page
                    val pageNumberNext: String = pageNumber.toString()

                    val articlesToBuild = ArrayList<Article>()
                    var percentagesInView: Map<Int, Int> = mutableMapOf()
                    // listMovedBlockSizes must have at least as many entries as listPageSizes, or
                    // indexing throws.
                    val listMoved = listMovedBlockSizes[page]
                    val visibleRect: Rect? = listPageSizes.getOrNull(page)
                    visibleRect?.let {
                        // A double-page spread (more than one rect) caps the article shares at 50
                        // per page instead of 100.
                        percentagesInView =
                            getArticlesPercentageInView(listMoved, visibleRect, listPageSizes.size > 1)
                    }

                    // An article can appear in several blocks. The filter keeps only the first
                    // GeometryData per article_id, so each article is reported once per page.
                    val seen = hashSetOf<Int>()
                    val articlesOnPageList: List<GeometryData> = listMoved.filter { geometryData ->
                        seen.add(geometryData.favoriteArticle.article_id)
                    }

                    for (articleOnPage in articlesOnPageList) {
                        // articleRef must be non-null here; spaces are removed before it is used
                        // as the article reference.
                        val articleRef = articleOnPage.favoriteArticle.articleRef!!.replace(" ", "")
                        val title = articleTitleForTracking(articleOnPage.favoriteArticle)
                        articlesToBuild.add(
                            Article.Builder(articleRef, title)
                                .setPercentageInView(percentagesInView[articleOnPage.favoriteArticle.article_id]!!)
                                .setWordCount(articleOnPage.favoriteArticle.wordCount)
                                .build()
                        )
                    }

                    val id = mapPageReference(pageNumberNext, date, edition, newspaper)
                    var pagePosition: Int
                    try {
                        // pageNumberNext was produced from an Int, so this parse succeeds; the 0
                        // fallback mirrors the article branch.
                        pagePosition = Integer.parseInt(pageNumberNext)
                    } catch (nfe: NumberFormatException) {
                        nfe.printStackTrace()
                        pagePosition = 0
                    }

                    // On a spread this page's share of the combined rect area is used. For
                    // example, rects of 1000x800 and 500x800 give 66 and 33. A single rect gives
                    // 100.
                    val pageBuild =
                        Page.Builder(id, pagePosition, pageSection.lowercase(Locale.ROOT))
                            .setThumbnailURL(
                                replaceThumbnailPlaceholder(
                                    thumbnailUrl,
                                    newspaper,
                                    edition,
                                    date,
                                    pageNumberNext
                                )
                            )
                            .setPercentageInView(
                                getPagePercentageInView(
                                    listPageSizes,
                                    page
                                ).getOrNull(page) ?: 100
                            )
                            .build()
                    if (articlesToBuild.isNotEmpty()) {
                        Page.Builder(pageBuild).addArticles(articlesToBuild)
                    }
                    pages.add(pageBuild)
                }
            } else if (actionEventId == OPEN_ARTICLE || actionEventId == CLOSE_ARTICLE) {
                // Uses the stored article fields, which may come from an earlier call if this
                // payload lacked them.
                val refArticle = articleRef.replace(" ", "")
                articles.add(
                    Article.Builder(refArticle, articleTitle).setPercentageInView(100)
                        .setWordCount(wordCount)
                        .build()
                )

                val id = mapPageReference(pageNext, date, edition, newspaper)
                var pagePosition: Int
                try {
                    pagePosition = Integer.parseInt(pageNext)
                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                    pagePosition = 0
                }
                val pageBuild =
                    Page.Builder(id, pagePosition, pageSection.lowercase(Locale.ROOT))
                        .setThumbnailURL(
                            replaceThumbnailPlaceholder(
                                thumbnailUrl,
                                newspaper,
                                edition,
                                date,
                                pageNext
                            )
                        )
                        .setPercentageInView(
                            (listPageSizes?.let {
                                // In this branch listPageSizes is always null, because geometry is
                                // parsed only for the page-movement action ids. The let block is
                                // therefore skipped and the page percentage is 100.
                                getPagePercentageInView(
                                    listPageSizes,
                                    payload["is_single_page"] as Int
                                )?.getOrNull(payload["is_single_page"] as Int)
                            } ?: 100)
                        )
                        .build()

                if (articles.isNotEmpty()) {
                    Page.Builder(pageBuild).addArticles(articles)
                }
                pages.add(pageBuild)
            }

            // Passes the same edition and pub_date values as the local variables, so referenceId
            // matches the ids built from them.
            val referenceId =
                mapBundleAndReferenceReference(newspaper, payload["edition"] as String? ?: "", payload["pub_date"] as String? ?: "")
            val name = mapBundleAndReferenceName(newspaper, edition, date)

            // The publication type comes from the newspaper code and the format is always
            // "Replica"; the collected pages are then added in order.
            val publication = Publication.Builder(
                referenceId,
                name
            ).setType(mapTypeReference(newspaper))
                .setFormat(defaultPublicationFormat)

            for (page in pages) {
                publication.addPage(page)
            }

            // The bundle reuses referenceId and name from the publication, and its date comes from
            // getDateForBundle.
            val bundleBuild =
                Bundle.Builder(
                    referenceId,
                    getDateForBundle(date),
                    name,
                    payload["edition_description"] as String? ?: ""
                )
                    .setPublication(publication.build())
                    .setProductName(testataPeriodici)
                    .build()

            val eventData = makeEventData(bundleBuild)
            // A user counts as identified only when lastAuthInfo has a non-empty "gigyaId" profile
            // entry. Any null along that chain means not identified.
            val profile =
                (subscriptionHandler as CustomSubscriptionHandler).lastAuthInfo?.profile?.get(
                    "gigyaId"
                )?.isNotEmpty() ?: false
            // Identified users are typed subscriber or anonymous by is_subscriber and referenced
            // by their profile id. Everyone else is anonymous and referenced by the device id.
            val userId = if (profile) {
                val typeSubscriber =
                    (subscriptionHandler as CustomSubscriptionHandler).lastAuthInfo?.is_subscriber ?: false
                val type = if (typeSubscriber) {
                    TYPE_SUBSCRIBER
                } else {
                    TYPE_ANONYMOUS
                }
                type to (subscriptionHandler as CustomSubscriptionHandler).lastAuthInfo?.profile?.get("gigyaId")
                    .toString()
            } else {
                TYPE_ANONYMOUS to settings.deviceId
            }
            val user = UserData.Builder().setType(userId.first)
            user.setUserReference(userId.second)

            val userData = user.build()

            // Sends exactly one elementInViewChanged event per whitelisted call, carrying the
            // mapped action id.
            erSDK.track(
                EventType.elementInViewChanged,
                eventData,
                actionEventId,
                REPLICA,
                userData
            )
        }
    }

    /**
     * Produces "<article_id> <headline>", with the tag-stripped headline cut to 150 characters. A
     * null headline leaves just the id followed by a space.
     */
    private fun articleTitleForTracking(article: FavoriteArticle): String {
        var cropTitle = stripTags(article.headline ?: "")
        if (cropTitle.length > 150) {
            cropTitle = cropTitle.substring(0, 150)
        }
        val title = "${article.article_id} $cropTitle"
        return title
    }

    /**
     * Parses yyyyMMdd, reformats to yyyy-MM-dd and parses again with a default-locale formatter.
     * The result is the start of that day in the default time zone. A ParseException or null parse
     * falls back to the current time.
     */
    private fun getDateForBundle(issue: String): Date {
        try {
            val date = SimpleDateFormat("yyyyMMdd", Locale.ITALIAN).parse(issue)
            date?.let {
                val dateIssue = SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN).format(date)
                val dateNow = SimpleDateFormat("yyyy-MM-dd").parse(dateIssue)
                if (dateNow != null) {
                    return dateNow
                }
            }
        } catch (e: ParseException) {

        }
        return Date()
    }

    /**
     * With two or more rects, only the first two are used. Each gets its truncated share of their
     * combined area, so the two shares can sum to 99. With one rect, 100 is inserted at index,
     * which must be 0 because the list starts empty.
     */
    private fun getPagePercentageInView(views: List<Rect>, index: Int): ArrayList<Int> {
        val percentages = arrayListOf<Int>()
        if (views.size > 1) {
            val visibleRect1: Rect = views[0]
            val visibleRect2: Rect = views[1]
            val area1 = visibleRect1.width() * visibleRect1.height()
            val area2 = visibleRect2.width() * visibleRect2.height()
            val totalArea = area1 + area2
            val percentage1 = ((area1 / totalArea.toDouble()) * 100).toInt()
            val percentage2 = ((area2 / totalArea.toDouble()) * 100).toInt()
            percentages.add(percentage1)
            percentages.add(percentage2)
        } else {
            percentages.add(index, 100)
        }

        return percentages
    }

    /**
     * Groups blocks by article_id, keeping each article's blocks in input order.
     */
    private fun getGeometryMap(listOfGeometryEssential: List<GeometryEssential>): HashMap<Int, ArrayList<GeometryEssential>> {
        val geometryMap = hashMapOf<Int, ArrayList<GeometryEssential>>()
        for (geometryEssential in listOfGeometryEssential) {
            val existingArticleGeometry =
                geometryMap[geometryEssential.article_id]
            if (existingArticleGeometry != null) {
                existingArticleGeometry.add(geometryEssential)
            } else {
                val newArticleGeometry = ArrayList<GeometryEssential>()
                newArticleGeometry.add(geometryEssential)
                geometryMap.put(geometryEssential.article_id, newArticleGeometry)
            }
        }
        return geometryMap
    }

    private fun getArticlesPercentageInView(
        geometries: List<GeometryData>?,
        rect: Rect,
        doublePage: Boolean,
    ): HashMap<Int, Int> {
        // Get articles' on view area so the page % cannot be exceeded in sum

        val percentagesInView = hashMapOf<Int, Int>()
        val sizeInViewMap = hashMapOf<Int, Int>()
        var geometryMap: HashMap<Int, ArrayList<GeometryEssential>>? =
            null
        // Null geometries leave both maps empty, so the result is an empty map.
        val listOfGeometryEssential = geometries?.map { it.geometryElement }

        var articlesTotalVisibleSizeForPercentages = 0

        listOfGeometryEssential?.let {
            geometryMap = getGeometryMap(listOfGeometryEssential)
        }
        //Start of the overblock calculation
        if (listOfGeometryEssential != null && geometryMap != null) {
            for (geometryArticle in geometryMap!!.toList()) {
                // Starts from the whole visible rect and removes each of this article's blocks.
                // What remains is the visible area this article does not cover.
                var result = Region(rect)
                for (geometry in geometryArticle.second) {
                    // The left edge uses real_x as given, while the other edges use absolute
                    // values of the coordinates and sizes.
                    val tmpRect = Rect(
                        geometry.real_x,
                        abs(geometry.real_y),
                        abs(geometry.real_x) + abs(geometry.real_width),
                        abs(geometry.real_y) + abs(geometry.real_height)
                    )
                    // The intersection test skips blocks lying entirely outside the remaining
                    // region, leaving it unchanged.
                    val intersection = Region(result)
                    intersection.op(tmpRect, Region.Op.INTERSECT)
                    if (!intersection.isEmpty) result = Region(result).apply {
                        op(
                            tmpRect,
                            Region.Op.DIFFERENCE
                        )
                    }
                }

                // Sums the areas of the rectangles that make up the uncovered region.
                val regionIterator = RegionIterator(result)
                val regionRect = Rect()
                var currentArticleVisibleSizeForPercentages = 0
                while (regionIterator.next(regionRect)) {
                    currentArticleVisibleSizeForPercentages += abs(regionRect.width()) * abs(regionRect.height())
                }
                //Area of the visible rect covered by this article's blocks
                currentArticleVisibleSizeForPercentages =
                    abs(rect.width()) * abs(rect.height()) - currentArticleVisibleSizeForPercentages
                val position = sizeInViewMap[geometryArticle.first]
                sizeInViewMap[geometryArticle.first] =
                    currentArticleVisibleSizeForPercentages
                // The total adds each article's covered area, so blocks of different articles that
                // overlap are counted once per article.
                articlesTotalVisibleSizeForPercentages += currentArticleVisibleSizeForPercentages
            }
        }
        val reminders = hashMapOf<Int, Double>()
        //Share of the page percentage (100, or 50 per page on double pages) for each article
        var totalPercentages = 0
        // Each page's shares are scaled to maxPerc, so the per-page shares fit within one page's
        // part of the spread.
        val maxPerc = if (doublePage) 50 else 100
        for (articleArea in sizeInViewMap) {
            if (percentagesInView[articleArea.key] != null && percentagesInView[articleArea.key] != 0)
                continue
            // Articles with no covered area get 0 and no remainder, so they never receive leftover
            // points.
            if (articleArea.value == 0) {
                percentagesInView[articleArea.key] = 0
                continue
            }
            // Areas 3000, 2000 and 1000 out of 6000 with maxPerc 100 give 50.0, 33.33 and 16.67,
            // which truncate to 50, 33 and 16.
            val result =
                (articleArea.value.toDouble() / articlesTotalVisibleSizeForPercentages) * maxPerc
            percentagesInView[articleArea.key] = result.toInt()

            totalPercentages += result.toInt()

            //keep the fractional remainder for rounding
            reminders[articleArea.key] = result - result.toInt()
        }

        //Hand out the points lost to truncation to the largest remainders
        val percentagesResidual = maxPerc - totalPercentages
        // In that example the residual is 1. It goes to the largest remainder, 0.67, so the third
        // article becomes 17 and the total reaches 100.
        if (percentagesResidual > 0) {
            val sortedRemines = reminders.entries.sortedByDescending { it.value }.take(percentagesResidual)
            for (sortedEntry in sortedRemines) {
                percentagesInView[sortedEntry.key] = percentagesInView[sortedEntry.key]!! + 1
            }
        }

        return percentagesInView
    }

    /**
     * Wraps the bundle in EventData with no further fields set.
     */
    internal fun makeEventData(bundle: Bundle) =
       EventData.Builder(bundle).build()

}
