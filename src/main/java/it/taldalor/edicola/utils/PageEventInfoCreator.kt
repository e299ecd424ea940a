/*
 * Maps a tracking id to a PageEventInfo made of three strings. Eight known ids return fixed
 * values. Any other id returns the caller's default or, without one, a homepage-section fallback.
 */
package it.taldalor.edicola.utils

import it.taldalor.edicola.utils.StatsHandler.PageEventInfo

fun pageEventInfoCreator(
    trackId: String,
    customDefaultPageEventInfo: PageEventInfo? = null
): PageEventInfo {


    var defaultPageEventInfo = customDefaultPageEventInfo

    // Known ids return here and ignore customDefaultPageEventInfo: "apertura_video" yields
    // ("app_dettaglio_video", "locked", "no-refresh") even when a default is passed.
    when (trackId) {
        "apertura_nazionale" ->
            return PageEventInfo("app_pagina_sfoglio", "locked", "refresh_ce-sfoglio")
        "apertura_allegato" ->
            return PageEventInfo("app_pagina_sfoglio", "locked", "refresh_ce-sfoglio")

        "apertura_video" ->
            return PageEventInfo("app_dettaglio_video", "locked", "no-refresh")

        "apertura_articolo_allegato" ->
            return PageEventInfo("app_dettaglio_articolo_sfoglio", "locked", "no-refresh")

        "apertura_articolo_nazionale" ->
            return PageEventInfo("app_dettaglio_articolo_sfoglio", "locked", "no-refresh")

        "apertura_link" ->
            return PageEventInfo("app_dettaglio_link", "locked", "no-refresh")

        "apertura_ricerca" ->
            return PageEventInfo("app_lista_ricerca", "locked", "no-refresh")

        "apertura_photogallery" ->
            return PageEventInfo("app_dettaglio_foto", "locked", "no-refresh")

        else -> {}
    }

    // An unlisted id with no default gives ("app_homepage_sezione", "na", "no-refresh").
    if (defaultPageEventInfo == null) {
        defaultPageEventInfo =
            PageEventInfo("app_homepage_sezione", "na", "no-refresh")
    }

    return defaultPageEventInfo

}
