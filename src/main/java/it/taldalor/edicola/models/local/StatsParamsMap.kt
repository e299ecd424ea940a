/*
 * Builds the key-value map passed to stats tracking from one screen's named arguments. Each
 * argument has a sentinel default (empty string, -1 or null), and only arguments that differ from
 * it are written, except page, which is always written. Keys are filled in a fixed order, so a
 * later write replaces an earlier one. The Timone block fills edition fields, then explicit
 * values, then the alias arguments from other screens. The result is a fresh mutable map typed as
 * read-only.
 */
package it.taldalor.edicola.models.local

import android.graphics.Rect
import it.taldalor.flipper.models.Timone

fun statsParamsMap(
        origin: String = "",
        newspaperDescription: String = "",
        editionDescription: String = "",
        timone: Timone? = null,
        page: String = "",
        categoryTerm: String = "",
        searchTerm: String = "",
        articleTitle: String = "",
        trackRef: String = "",
        pubDate: String = "",
        where: String = "",
        tabName: String = "",
        textDirection: String = "",
        zoomDirection: String = "",
        autoMemoryCleanEnabled: Boolean? = null,
        wtG: String = "",
        articleRef: String = "",
        wordCount: Int = -1,
        geometryData: List<List<GeometryData>>? = null,
        rects: List<Rect>? = null,
        pageIndex: Int = -1,
        // the names some screens give the same values
        newspaper: String = "",
        edition: String = "",
        issue: String = "",
        pgnum: String = "",
        sect: String = "",
        navia_s: String = "",
        navia_sg: String = "",
        title: String = "",
        reference: String = "",
        source: String = "",
        position: String = "",
        searchedText: String = "",
        positive: String = "",
        zoomState: String = "",
        trackReferrer: String = "",
        linkVal: String = "",
        pWtIn: String = "",
        autoDelete: Boolean? = null,
        geometriesDataList: List<List<GeometryData>>? = null,
        // values that no tracker reads
        action: String = "",
        channel: String = "",
        contentType: String = "",
        layout: String = "",
        requestedSource: String = "",
        fromPush: String = "",
        typeOfNotify: String = "",
        liveContentVal: String = "",
        graphicLibrary: String = "",
        boundsRect: Boolean = false): Map<String, Any> {
    // Values are mostly strings, but article_word_count and is_single_page hold Ints and
    // geometry_data and rects hold lists.
    val ret = mutableMapOf<String, Any>()

    if (origin != "") {
        ret["origin_track"] = origin
    }

    if (newspaperDescription != "") {
        ret["newspaper_description"] = newspaperDescription
    }

    if (editionDescription != "") {
        ret["edition_description"] = editionDescription
    }

    // Runs after the description arguments, so with a Timone its descriptions replace any passed
    // directly. page_section is copied from categoryTerm even when that is empty. tot_pages is the
    // page count as a string, for example "24" for 24 pages.
    if (timone != null) {
        ret["newspaper"] = timone.newspaper
        ret["newspaper_description"] = timone.newspaperDescription
        ret["edition"] = timone.edition
        ret["edition_description"] = timone.editionDescription
        ret["page_section"] = categoryTerm
        ret["pub_date"] = timone.issue
        ret["tot_pages"] = timone.pages.size.toString()
    }

    // override!
    if (pubDate != "") {
        ret["pub_date"] = pubDate
    }

    // Written even when empty, so the key is always present unless pgnum replaces it below.
    ret["page"] = page

    if (categoryTerm != "") {
        ret["category_term"] = categoryTerm
    }

    if (searchTerm != "") {
        ret["search_term"] = searchTerm
    }

    if (articleTitle != "") {
        ret["detail_title"] = articleTitle
    }

    if (trackRef != "") {
        ret["track_ref"] = trackRef
    }

    if (where != "") {
        ret["where"] = where
    }

    if (tabName != "") {
        ret["tab_name"] = tabName
    }

    if (textDirection != "") {
        ret["text_increment"] = textDirection
    }

    if (zoomDirection != "") {
        ret["zoom_direction"] = zoomDirection
    }

    // Booleans become "on" or "off". autoDelete, checked later, replaces this value when both are
    // given.
    if (autoMemoryCleanEnabled != null) {
        ret["auto_memory_clean_enabled"] = (if (autoMemoryCleanEnabled) "on" else "off")
    }

    if (wtG != "") {
        ret["wt_g"] = wtG
    }

    if (articleRef != "") {
        ret["article_ref"] = articleRef
    }

    // -1 means not given, so a real count of 0 is still stored.
    if (wordCount != -1) {
        ret["article_word_count"] = wordCount
    }

    if (geometryData != null) {
        ret["geometry_data"] = geometryData
    }

    if (rects != null) {
        ret["rects"] = rects
    }

    // Stores the raw index under this key. -1 means not given.
    if (pageIndex != -1) {
        ret["is_single_page"] = pageIndex
    }

    if (autoDelete != null) {
        ret["auto_memory_clean_enabled"] = (if (autoDelete) "on" else "off")
    }

    if (geometriesDataList != null) {
        ret["geometry_data"] = geometriesDataList
    }

    // Maps alias arguments onto the canonical keys, last of all, so any non-empty alias beats the
    // values above. Where two aliases share a key, the later pair wins. For example, with position
    // "a" and searchedText "b", search_term ends as "b".
    listOf("newspaper" to newspaper, "edition" to edition, "pub_date" to issue, "page" to pgnum, "category_term" to sect,
        "origin_track" to navia_s, "category_term" to navia_sg, "detail_title" to title, "article_ref" to reference,
        "track_ref" to source, "search_term" to position, "search_term" to searchedText, "text_increment" to positive,
        "zoom_direction" to zoomState, "track_ref" to trackReferrer, "wt_g" to linkVal, "wt_g" to pWtIn)
        .forEach { (key, value) -> if (value != "") ret[key] = value }

    return ret
}
