/*
 * Defines an abstract analytics contract built from the Application and a SubscriptionHandler.
 * Implementations take page events through trackPage and action events through trackAction, each
 * as a string key plus a payload map, and add tracking parameters to URLs and query strings. The
 * companion holds the string values these calls share: origin and track_ref values, page and
 * action keys, payload parameter names and placeholder tokens. toCGPlaceholdersMap is the one
 * concrete method, and it turns a payload into placeholder substitutions.
 */
package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context

@Suppress("unused")
abstract class StatsHandler(val application: Application, val subscriptionHandler: SubscriptionHandler) {

    /**
     * A plain holder of three strings. Nothing checks them against the companion's PAGE_MODE_* or
     * REFRESH/NO_REFRESH values, so any text is accepted.
     */
    data class PageEventInfo(
        val page_Type: String,
        val pageMode: String,
        val refresh: String
    )

    /**
     * Every user attribute, including login and premium state, is carried as text. Login state can
     * use the LOGGED and NOT_LOGGED strings, but no type enforces it.
     */
    data class UserInfo(
        val loggedUser: String,
        val loggedService: String,
        val premiumStatus: String,
        val premiumPromoActive: String,
        val premiumProductActive: String,
        val premiumUserType: String,
        val premiumZone: String
    )

    abstract fun initTrackingOnResume()
    /**
     * Payload values are non-null Any, so callers must leave out absent fields rather than put
     * null. The PARAM_* constants supply the key names.
     */
    abstract fun trackPage(key: String, payload: Map<String, Any>)
    abstract fun trackAction(key: String, payload: Map<String, Any>)

    /**
     * Both URL helpers take and return a plain String, so callers must use the returned value,
     * since the input string cannot be changed in place.
     */
    abstract fun addOpenIssueTrackingParams(queryParams: String): String
    abstract fun addTrackingParamsToUrl(url: String): String

    /**
     * The return type is nullable, so an implementation may supply no map at all, and callers must
     * handle null as well as an empty map.
     */
    abstract fun getTrackingWebviewInterfaces(context: Context): Map<String, Any>?

    abstract fun getSSOTransactionTrackingParams(startingPurchaseParams: Map<String, Any>): Map<String, String>

    /**
     * Some values repeat under different names: FROM_APP_PUSH and TRACK_REF_PUSH are both
     * app_push, and PARAM_WT_G and PURCHASE_PARAM_WT_G are both wt_g. Code that compares raw
     * strings cannot tell which constant was used.
     */
    companion object {
        const val FROM_NEWSSTAND = "edicola"
        const val FROM_DOWNLOADED_ISSUES = "le-tue-copie"
        const val FROM_SUPPLEMENTS = "supplementi"
        const val FROM_ARCHIVE = "edizioni-precedenti"
        const val FROM_FAVORITES = "salvati"
        const val FROM_APP_PUSH = "app_push"

        const val TRACK_REF_THUMB = "app_thumb"
        const val TRACK_REF_PUSH = "app_push"
        const val TRACK_REF_INDEX = "app_indice"
        const val TRACK_REF_SEARCH = "app_ricerca"

        // 03 Page View
        const val APP_PAGINA_SFOGLIO = "app_pagina_sfoglio"
        const val APP_LISTA_RICERCA = "app_lista_ricerca"
        const val APP_DETTAGLIO_ARTICOLO_SFOGLIO = "app_dettaglio_articolo_sfoglio"
        const val APP_DETTAGLIO_VIDEO = "app_dettaglio_video"
        const val APP_DETTAGLIO_FOTO = "app_dettaglio_foto"
        const val APP_DETTAGLIO_LINK = "app_dettaglio_link"
        const val APP_HOMEPAGE_SEZIONE = "app_homepage_sezione"

        // 04 Azioni
        const val APERTURA_SFOGLIO = "apertura_sfoglio"
        const val APERTURA_INDICE = "apertura_indice"
        const val SWIPE_PAGINA = "swipe_pagina"
        const val PAN_PAGINA = "pan_pagina"
        const val ZOOM_PAGINA = "zoom_pagina"
        const val APERTURA_VIDEO = "apertura_video"
        const val APERTURA_PHOTOGALLERY = "apertura_photogallery"
        const val APERTURA_ALLEGATO = "apertura_allegato"
        const val APERTURA_EDICOLA = "apertura_edicola"
        const val APERTURA_RICERCA = "apertura_ricerca"
        const val APERTURA_MENU = "apertura_menu"
        const val BACKGROUND_APPLICAZIONE_SFOGLIO = "background_applicazione_sfoglio"
        const val APERTURA_TAB_BAR = "apertura_voce_tab_bar"
        const val APERTURA_SEGNALIBRO = "apertura_segnalibro"
        const val TEXT_TO_SPEECH = "text_to_speech"
        const val APERTURA_SHARE = "apertura_share"
        const val APERTURA_NAZIONALE = "apertura_nazionale"
        const val APERTURA_ARTICOLO_NAZIONALE = "apertura_articolo_nazionale"
        const val DOWNLOAD_SFOGLIO_ALLEGATO = "download_sfoglio_allegato"
        const val APERTURA_ALLEGATI = "apertura_allegati"
        const val APERTURA_ARTICOLO_ALLEGATO = "apertura_articolo_allegato"
        const val APERTURA_LINK = "apertura_link"
        const val APERTURA_PAYWALL = "apertura_paywall"
        const val APERTURA_ARCHIVIO = "apertura_archivio"
        const val APERTURA_ARRETRATI = "apertura_arretrati"
        const val APERTURA_PROFILO = "apertura_profilo"
        const val APERTURA_PREMIUM = "apertura_premium"
        const val SALVATAGGIO_PREFERITO = "salvataggio_preferito"
        const val APERTURA_PREFERITI = "apertura_preferiti"
        const val DOWNLOAD_SFOGLIO_QUOTIDIANO = "download_sfoglio_quotidiano"
        const val APERTURA_GESTIONE_MEMORIA = "apertura_gestione_memoria"

        const val AVVIO_APPLICAZIONE = "avvio_applicazione"
        const val BACKGROUND_APPLICAZIONE = "background_applicazione"
        const val RESUME_APPLICAZIONE = "resume_applicazione"
        const val PAGE_MODE_LOCKED = "locked"
        const val PAGE_MODE_NA = "na"
        const val REFRESH = "refresh_ce-sfoglio"
        const val NO_REFRESH = "no-refresh"
        const val VISUALIZZAZIONE_ONBOARDING = "visualizzazione_onboarding"
        const val CAMBIO_EDIZIONE = "cambio_edizione"
        const val CAMBIO_DIMENSIONE_TESTO = "cambio_dimensione_testo"
        const val RICERCA_ARTICOLO = "ricerca_articolo"
        const val CHIUSURA_SFOGLIO = "chiusura_sfoglio"
        const val CHIUSURA_ARTICOLO = "chiusura_articolo"

        const val NOT_LOGGED = "non loggato"
        const val LOGGED = "loggato"

        const val PARAM_PAGE = "page"
        const val PARAM_PAGE_SECTION = "page_section"
        // The key sent is is_single_page, not a name derived from PARAM_PAGE_INDEX, so match on
        // that value when reading payloads.
        const val PARAM_PAGE_INDEX = "is_single_page"
        const val PARAM_TOT_PAGES = "tot_pages"
        const val PARAM_NEWSPAPER = "newspaper"
        const val PARAM_NEWSPAPER_DESCRIPTION = "newspaper_description"
        const val PARAM_EDITION = "edition"
        const val PARAM_EDITION_DESCRIPTION = "edition_description"
        const val PARAM_WHERE = "where"
        const val PARAM_TRACK_REF = "track_ref"
        const val PARAM_GEOMETRY_DATA = "geometry_data"
        const val PARAM_DETAIL_TITLE = "detail_title"
        const val PARAM_WT_G = "wt_g"
        const val PARAM_ZOOM_DIRECTION = "zoom_direction"
        const val PARAM_RECT = "rects"
        const val PARAM_TEXT_INCREMENT = "text_increment"
        const val PARAM_ORIGIN_TRACK = "origin_track"
        const val PARAM_SEARCH_TERM = "search_term"
        const val PARAM_PUB_DATE = "pub_date"
        const val PARAM_CATEGORY_TERM = "category_term"
        const val PARAM_ARTICLE_REF = "article_ref"
        const val PARAM_TAB_NAME = "tab_name"
        const val PARAM_AUTO_MEMORY_CLEAN_ENABLED = "auto_memory_clean_enabled"
        const val PARAM_ARTICLE_WORD_COUNT = "article_word_count"

        const val CANCELLAZIONE_AUTOMATICA = "cancellazione_automatica"
        const val IN_APP_PURCHASE = "in_app_purchase"
        const val PURCHASE_PARAM_WT_G = "wt_g"

        // Custom Params Placeholders
        const val CG_PLACEHOLDER_NEWSPAPER = "{newspaper}"
        const val CG_PLACEHOLDER_EDIZIONE = "{edizione}"
        const val CG_PLACEHOLDER_NOMEQL = "{nomeql}"

        // Builds a three-entry map from placeholder token to replacement: nomeQl as given, plus
        // the newspaper and edition descriptions read from the payload. A missing payload entry
        // yields a null value, while a present non-String value throws ClassCastException from the
        // as String? cast. For example, nomeQl Q with payload {newspaper_description: X} gives
        // {nomeql} to Q, {newspaper} to X and {edizione} to null.
        fun toCGPlaceholdersMap(nomeQl: String, payload: Map<String, Any>) = mapOf(
            CG_PLACEHOLDER_NOMEQL to nomeQl,
            CG_PLACEHOLDER_NEWSPAPER to payload[PARAM_NEWSPAPER_DESCRIPTION] as String?,
            CG_PLACEHOLDER_EDIZIONE to payload[PARAM_EDITION_DESCRIPTION] as String?,
        )
    }
}
