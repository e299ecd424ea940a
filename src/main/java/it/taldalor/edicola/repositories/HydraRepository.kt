/*
 * Fetches newsstand, menu, service, archive and app-newsstand data through HydraServiceInterface
 * and keeps the results in memory, and also manages downloaded issues on disk and in
 * ConfigurationDB. Every fetch follows the same path: build a parameter map from
 * DSApplication.settings, call the service while swallowing any exception, pass the result (or
 * null) through ApiResponseHandler under a fixed key, and keep what comes back in a field until
 * resetAllCache clears it. getTimone ties the other parts together: it saves each complete timone
 * as a JSON file in the issue folder and reconciles the matching DownloadedIssue row, using the
 * edition-to-code-name map that getNewsstand builds. The auto-delete, delete-all and update
 * routines then work through those rows and folders, and downloadAppNewsstand fetches and unpacks
 * versioned zip bundles.
 */
package it.taldalor.edicola.repositories

import android.app.Application
import android.content.Context
import android.content.Intent

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.JsonElement

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.cache.ApiResponseHandler
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.local.EditionId
import it.taldalor.edicola.models.mappers.toDownloadedIssue
import it.taldalor.edicola.models.mappers.toEditionMapKey
import it.taldalor.edicola.models.mappers.toViewIssues
import it.taldalor.edicola.models.remote.AppNewsstand
import it.taldalor.edicola.models.remote.AppNewsstandResponse
import it.taldalor.edicola.models.remote.ArchiveResponse
import it.taldalor.edicola.models.remote.EditionsListContainer
import it.taldalor.edicola.models.remote.MenuResponse
import it.taldalor.edicola.models.remote.NewsstandResponse
import it.taldalor.edicola.models.remote.ServiceResponse
import it.taldalor.edicola.models.remote.TimoneApi
import it.taldalor.edicola.models.remote.TimoneResponse
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.models.view.CompactViewEdition
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.services.HydraServiceInterface
import it.taldalor.edicola.ui.interfaces.DownloadListenerInterface
import it.taldalor.edicola.utils.AppNewsstandManager
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.flipper.models.Page
import it.taldalor.utility.FileUtility
import it.taldalor.utils.Utils
import it.taldalor.utils.ZipUtility

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Open so it can be subclassed; db is nullable, and each database use goes through a safe call, so
 * with a null db the database steps are skipped and the list getters return empty lists.
 */
open class HydraRepository @Inject constructor(val service: HydraServiceInterface, val db: ConfigurationDB?, val appContext: Application)   {

    /**
     * In-memory caches: a null field means "not fetched yet", so the matching getter calls the
     * service again on its next call.
     */
    private var serviceCache: ServiceResponse? = null
    private var menuCache: MenuResponse? = null
    private var newsstandCache: NewsstandResponse? = null
    private var archiveResponseCache: ArchiveResponse? = null
    /**
     * Archive responses keyed by "newspaper_edition"; only non-null responses are ever stored
     * here.
     */
    private var editionArchiveResponseCache: MutableMap<String, ArchiveResponse> = mutableMapOf()
    private var editionsListCache: List<EditionsListContainer>? = null
    /**
     * Its handleResponse receives every raw service result, null included, together with one of
     * the keys below, and its return value becomes the cached value.
     */
    protected var persistentCache = ApiResponseHandler(appContext)
    private var newsstandTodayCache: NewsstandResponse? = null
    val SERVICE_RESPONSE_KEY = "SERVICE"
    val MENU_RESPONSE_KEY = "MENU"
    val NEWSSTAND_RESPONSE_KEY = "NEWSSTAND"
    val NEWSSTAND_TODAY_RESPONSE_KEY = "NEWSSTAND_TODAY"
    val APP_NEWSSTAND_RESPONSE_KEY = "APP_NEWSSTAND"
    val ARCHIVE_RESPONSE_KEY = "ARCHIVE"

    /**
     * Maps an edition key built by toEditionMapKey to its newspaper's code_name; filled only by
     * retrieveNewsstandsCodeNames, so it stays null until getNewsstand has fetched at least once.
     */
    var newsstandsCodeNamesForEdition: Map<String, String>? = null

    /**
     * Builds a new map on each call, so callers may add entries with apply without affecting one
     * another; act selects the server action and the remaining entries come from
     * DSApplication.settings.
     */
    private fun getDefaultParams(act: String): HashMap<String, String>{
        val settings = DSApplication.settings
        return hashMapOf(
            "act" to act,
            "appname" to settings.appName,
            "appversion" to settings.appVersion,
            "deviceid" to settings.deviceId,
            "devicetype" to settings.deviceType
        ).apply {
                // "preview" is sent only when the preview setting is on, while "environment" is
                // always added.
                if(settings.preview)
                    put("preview", "1")
                put ("environment", settings.environment)

        }
    }

    /**
     * Resolved on first use from the application's Dagger component, so appContext must be a
     * DSApplication; a null component makes the builder null, and downloadFile then returns false.
     */
    private val mOkHttpClientBuilder by lazy {
        (appContext as DSApplication).appComponent?.provideOkHttpClientBuilder()
    }

    /**
     * A getter rather than a stored field: every read builds a new map, so getCheckLoginParams can
     * mutate its result without changing the defaults seen by sendJSONPost or getLoginParamsMap.
     */
    private val defaultLoginParams: HashMap<String, String>
        get() = hashMapOf<String, String>().apply {
            val settings = DSApplication.settings
            put("app_id", settings.appName)
            put("app_version", settings.versionName)
            put("dev_type", settings.formattedDeviceType)
            put("dev_id", settings.deviceId)
            put("os_version", settings.osVersion ?: "")
            put("os_name", settings.osName)
            put("lang", settings.language)
            put("hash", settings.hash)
            put("connection_type", settings.networkType)
            put("time_zone", Utils.getGMTOffset())

        }

    fun getServicesParams(): HashMap<String, String> = getDefaultParams("service")

    fun getMenuParams(): HashMap<String, String> = getDefaultParams("menu")

    fun getNewsstandParams(): HashMap<String, String> =  getDefaultParams("newsstand")

    fun getNewsstandTodayParams(): HashMap<String, String> = getDefaultParams("newsstand-today")

    /**
     * A null newspaper or edition simply leaves that key out of the map instead of sending an
     * empty value.
     */
    fun getArchiveParams(newspaper: String?, edition: String?): HashMap<String, String> =
        getDefaultParams("archive").apply {
            newspaper?.let { this@apply.put("newspaper", it)}
            edition?.let { this@apply.put("edition", it)}
        }

    /**
     * Adds the current date (Italian locale) as issue_id and the default edition as
     * publication_id; edizione and date are sent as empty strings.
     */
    fun getCheckLoginParams(): HashMap<String, String> = defaultLoginParams.apply {
                                                put("issue_id", Utils.getCurrentDate(Locale.ITALIAN))
                                                put("publication_id", DSApplication.settings.defaultEdition)
                                                put("edizione", "")
                                                put("date", "")
    }

    fun getAppNewsstandParams(): HashMap<String, String> = getDefaultParams("app_newsstand")

    /**
     * Issue-specific keys are added after the defaults, so a "newspaper", "edition" or "issue"
     * default would be overwritten.
     */
    fun getTimoneParams(newspaper: String, edition: String, issue: String): HashMap<String, String> = getDefaultParams("timone").apply {
        put("newspaper", newspaper)
        put("edition", edition)
        put("issue", issue)
    }

    fun getEnrichmentsParams(newspaper: String, edition: String, issue: String, version: String): HashMap<String, String> =
        getDefaultParams("enrichment").apply{
            put("newspaper", newspaper)
            put("edition", edition)
            put("issue", issue)
            put("version", version)
    }

    /**
     * Fetches at most once until resetAllCache; if both the network call and handleResponse give
     * null, an empty ServiceResponse is returned and the next call tries again.
     */
    suspend fun getServices(): ServiceResponse {
        if (serviceCache== null) {
            serviceCache = try {
                service.getServices( getServicesParams())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            serviceCache = persistentCache.handleResponse(SERVICE_RESPONSE_KEY, serviceCache, ServiceResponse::class.java)
        }
        return serviceCache ?: ServiceResponse(ArrayList())
    }

    /**
     * Same pattern as getServices, with MenuResponse(null) as the empty fallback.
     */
    suspend fun getMenu() :MenuResponse {
        if (menuCache== null) {
            menuCache = try {
                service.getMenu( getMenuParams())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            menuCache = persistentCache.handleResponse(MENU_RESPONSE_KEY, menuCache, MenuResponse::class.java)
        }
        return menuCache ?: MenuResponse(null)
    }

    /**
     * Unlike getServices, this also rebuilds newsstandsCodeNamesForEdition, but only when a fetch
     * actually happens; a cached hit leaves the map as it is.
     */
    suspend fun getNewsstand():NewsstandResponse {
        if (newsstandCache== null) {
            newsstandCache = try {
                service.getNewsstand( getNewsstandParams())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            newsstandCache = persistentCache.handleResponse(NEWSSTAND_RESPONSE_KEY, newsstandCache, NewsstandResponse::class.java)
            // A null response skips the map rebuild, so the map keeps its earlier value (or stays
            // null).
            newsstandCache = newsstandCache?.let { retrieveNewsstandsCodeNames(it) }
        }
        return newsstandCache ?: NewsstandResponse(emptyList())
    }

    /**
     * refresh = true forces a new fetch even when a cached value exists; the old cached value is
     * replaced even if the new result is null.
     */
    suspend fun getNewsstandToday(refresh : Boolean = false):NewsstandResponse {
        if (newsstandTodayCache== null || refresh) {
            newsstandTodayCache = try {
                service.getNewsstandToday( getNewsstandTodayParams())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            newsstandTodayCache = persistentCache.handleResponse(NEWSSTAND_TODAY_RESPONSE_KEY, newsstandTodayCache, NewsstandResponse::class.java)
            Timber.i("NEWSSTAND TODAY RESPONSE %s",newsstandTodayCache)
        }
        return newsstandTodayCache ?: NewsstandResponse(emptyList())
    }

    /**
     * Flattens newspapers into (edition key, newspaper code_name) pairs; for example, two
     * newspapers with three editions in total give a three-entry map. A missing code_name maps to
     * "", an edition list that is null adds nothing, and a duplicate key keeps the last pair,
     * following toMap.
     */
    private fun retrieveNewsstandsCodeNames(newsstandRespone: NewsstandResponse):NewsstandResponse {
        newsstandsCodeNamesForEdition = newsstandRespone.newsstand?.flatMap { newspaper ->
            newspaper.editions?.map { edition -> Pair(toEditionMapKey(edition), newspaper.code_name?:"")
            }?: emptyList()
        }?.toMap()

        return newsstandRespone
    }

    /**
     * Separates "map never built" (throws) from "edition unknown" (returns null), so callers must
     * run getNewsstand first.
     */
    @Throws(NewsstandException::class)
    fun getNewsstandCodeNamesForEdition(editionKey: String): String? {
        val map = this.newsstandsCodeNamesForEdition ?: throw  NewsstandException("Newsstands codeNames map is Null")
        return map.get(editionKey)
    }

    suspend fun getEditionArchive(newspaper: String?, edition:String?) :ArchiveResponse {
        // A null newspaper or edition is put into the string as "null", so getEditionArchive(null,
        // null) uses the key "null_null".
        var key = newspaper+"_"+edition

        if (editionArchiveResponseCache[key]== null) {
            var response: ArchiveResponse? = null
            try {
                response = service.getArchive( getArchiveParams(newspaper, edition))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The extra key argument lets each newspaper/edition pair be handled separately under
            // the shared ARCHIVE key.
            response = persistentCache.handleResponse(ARCHIVE_RESPONSE_KEY, response, ArchiveResponse::class.java, key)
            if (response != null)
                editionArchiveResponseCache[key] = response
        }
        return editionArchiveResponseCache[key] ?: ArchiveResponse()
    }
    //API appNewsstand
    suspend fun getAppNewsstand():AppNewsstandResponse?{
        var response = try {
            service.getAppNewsstand( getAppNewsstandParams())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return persistentCache.handleResponse(APP_NEWSSTAND_RESPONSE_KEY, response, AppNewsstandResponse::class.java)
    }

    /**
     * Custom parameters are copied after the login defaults, so a custom key with the same name
     * replaces the default value.
     */
    suspend fun sendJSONPost(url: String, customParams: Map<String, Any?>): JsonElement? {
        var paramMap: MutableMap<String, Any?> = mutableMapOf()
        defaultLoginParams.forEach { paramMap.put(it.key, it.value) }
        customParams.forEach  { paramMap.put(it.key, it.value) }
        return service.sendJSONPostMap(url, paramMap)
    }

    /**
     * Sends the given JSON unchanged, without adding any login defaults.
     */
    suspend fun sendJSONPost(url: String, params: JsonElement): JsonElement {
        return service.sendJSONPost(url, params)
    }

    /**
     * Same merge as sendJSONPost, with custom keys winning, but returns the map instead of sending
     * it.
     */
    fun getLoginParamsMap(customParams: Map<String, Any?>): Map<String, Any?> {
        var paramMap: MutableMap<String, Any?> = mutableMapOf()
        defaultLoginParams.forEach { paramMap.put(it.key, it.value) }
        customParams.forEach { paramMap.put(it.key, it.value) }
        return paramMap
    }

    /**
     * Lists become JSONArray so they are serialised as JSON arrays; the org.json text is then
     * parsed again by Gson to produce a Gson JsonElement.
     */
    @Throws(JSONException::class)
    fun convertLoginParamsMapToJson(paramMap: Map<String, Any?>): JsonElement {
     val paramJson = JSONObject()
        paramMap.forEach{
            if (it.value is List<*>) {
                paramJson.put(it.key, JSONArray(it.value as List<*>))
            } else {
                paramJson.put(it.key, it.value)
            }
        }
        return Gson().fromJson(paramJson.toString(), JsonElement::class.java)
    }

    /**
     * Same result as convertLoginParamsMapToJson(getLoginParamsMap(customParams)): defaults go in
     * first, and custom values, with lists as arrays, overwrite them.
     */
    fun getLoginParamsAsJson(customParams: Map<String, Any?>): JsonElement {
        val paramJson = JSONObject()
        defaultLoginParams.forEach {
            paramJson.put(it.key, it.value)
        }
        customParams.forEach {
            if (it.value is List<*>) {
                paramJson.put(it.key, JSONArray(it.value as List<*>))
            } else {
                paramJson.put(it.key, it.value)
            }
        }
        return Gson().fromJson(paramJson.toString(), JsonElement::class.java)
    }

    suspend fun sendJSONGet( url: String): Any {
        return service.sendJSONGet(url)
    }

    /**
     * The folder order is newspaper/issue/edition; for example, with issuesDir "/d" the parts
     * ("ab", "loc", "20240101") give "/d/ab/20240101/loc".
     */
    private fun getFolderTimone(newspaper: String, edition: String, issue: String): String =
        DSApplication.settings.issuesDir + "/" + newspaper + "/" + issue + "/" + edition

    /**
     * Returns the fresh timone when it carries issue, newspaper and edition, after writing it to
     * disk and syncing the database row; otherwise it falls back to the timone.json saved earlier
     * for the same folder.
     */
    suspend fun getTimone(newspaper: String, edition: String, issue: String): TimoneApi? {
        val timoneResponse = try {
            service.getTimone( getTimoneParams(newspaper, edition, issue))
        } catch (e: Exception) {
            Timber.e("Error downloading timone")
            null
        }

        //Downloaded silently success the last timoneApi is stored

        val timone = if(timoneResponse?.timone?.issue != null && timoneResponse.timone.newspaper != null && timoneResponse.timone.edition != null) {
            val pathFolderTimone = getFolderTimone(newspaper, edition, issue)
            val timoneSaved = saveTimone(timoneResponse.timone, pathFolderTimone)

            // The database is touched only after the JSON file was written, so a row is never
            // created or changed for an issue whose timone is missing on disk.
            if(timoneSaved){
                val editionKey = timoneResponse.timone.newspaper?.code
                val editionCode = timoneResponse.timone.edition?.code
                val issueCode = timoneResponse.timone.issue?.code

                if(editionKey != null && editionCode != null &&  issueCode!= null){
                    val downloadedIssue = db?.getDownloadedIssue(editionKey, editionCode, issueCode)
                    // The code name comes from the map built by getNewsstand; if that map is null
                    // or lacks the edition, "" is stored.
                    val code_name = newsstandsCodeNamesForEdition?.get(toEditionMapKey(editionKey, editionCode))?:""
                    val newIssueFromDownload = toDownloadedIssue(timoneResponse.timone, pathFolderTimone, Date().time, code_name )
                    // Reconciliation: no row means insert; a row with a non-empty, different
                    // version is replaced by delete and insert; a row with the same version is
                    // updated in place.
                    when{

                        downloadedIssue == null ->{
                            db?.insertDownloadedIssue(newIssueFromDownload)
                        }
                        downloadedIssue != null && downloadedIssue.version != "" && downloadedIssue.version != timoneResponse.timone.version ->{
                            db?.deleteDownloadedIssue(downloadedIssue)
                            db?.insertDownloadedIssue(newIssueFromDownload)
                        }
                        downloadedIssue != null && downloadedIssue.version == timoneResponse.timone.version ->{
                            db?.updateDownloadedIssue(downloadedIssue, newIssueFromDownload)
                        }
                    }
                }
            }
            timoneResponse.timone
        }else {
            // Covers both a failed download and an incomplete response, returning null if no
            // readable timone.json exists.
            loadTimone(newspaper, edition, issue)
        }
        return timone
    }
    //Elimino il timone.json comunque
    private fun deleteTimone(pathFolderTimone: String):Boolean{
        return File(pathFolderTimone + "/" +"timone"+".json").delete()
    }
    /**
     * Creates the issue folder when it is missing, then writes the timone as Gson JSON; any write
     * error is logged and turned into false instead of being thrown.
     */
    private fun saveTimone(timone: TimoneApi, pathFolderTimone: String): Boolean {
        var res:Boolean
        File(pathFolderTimone).apply {
            if( !this.exists())
                this.mkdirs()
        }
        val timonePath = pathFolderTimone + "/" +"timone"+".json"

       res = try{
           Utils.writeStringAsFile(Gson().toJson(timone), timonePath)
           true
       }catch (e: Exception){
           Timber.e("Error saving timone %s", e.message)
           false
       }

        return res
    }

    /**
     * Accepts either file shape: first a TimoneResponse wrapper whose timone field is used, and if
     * that field is null, the whole text parsed as a bare TimoneApi. A missing file or bad JSON
     * gives null.
     */
    private fun loadTimone(newspaper:String, edition: String, issue: String): TimoneApi? {
        var timone: TimoneApi?
        val folderTimone = getFolderTimone(newspaper, edition, issue)
        try{
            val file =File(folderTimone + "/" +"timone"+".json")
            val string = Utils.readFromFile(file)
            val response = Gson().fromJson(string, TimoneResponse::class.java)
            timone = if(response!= null && response.timone != null){
                response.timone
            }else
                Gson().fromJson(string, TimoneApi::class.java)
        }catch (e: Exception){
            Timber.e("Error loading timone %s", e.message)
            timone = null
        }

        return timone
    }

    /**
     * Order matters: the database row must be deleted first, and if that fails nothing on disk is
     * touched; the folder is removed only when timone.json was deleted too.
     */
    fun deleteIssue(newspaper: String, edition: String, issue: String): Boolean {
        if (db?.deleteDownloadedIssue(newspaper, edition, issue) != true) return false
        val timoneDeleted = deleteTimone(getFolderTimone(newspaper, edition, issue))
        return if (timoneDeleted) Utils.deleteFileOrFolder(File(getFolderTimone(newspaper, edition, issue))) else false
    }

    /**
     * Runs only when auto-delete is on in preferences; attachments and newspapers use separate
     * retention periods in days, chosen for each stored issue.
     */
    fun autoDeleteIssues() {
        if(PreferencesManager.getAutoDeleteEnabled(appContext))
            db?.allDownloadedIssues?.forEach {
                try {
                    val number: Int = when {
                        isDownloadedIssueAnAttachemt(it) -> {
                            PreferencesManager.getAttachmentsStorageTime(appContext).days
                        }
                        else -> {
                            PreferencesManager.getNewspapersStorageTime(appContext).days
                        }
                    }
                    // Any NewsstandException is caught for each issue, so one failing issue does
                    // not stop the loop.
                    checkIssueToDelete(Date(), it, number)
                } catch (nE: NewsstandException) {
                    nE.printStackTrace()
                }
            }
    }

    /**
     * A one-time migration: it runs while the preference flag is set and clears the flag at the
     * end, so later calls do nothing until the flag is set again.
     */
    fun updateOldIssuesRecords(allegati: List<EditionId>) {
        if(PreferencesManager.getUpdateIssueEnabled(appContext)) {
            db?.allDownloadedIssues?.forEach {

               // find uses only the first EditionId with a matching newspaper. A match whose
               // edition differs makes let return Unit, not null, so that row is left unchanged,
               // and only rows with no matching newspaper get the "" code name.
               allegati.find{ it1 -> it1.newspaper == it.newspaper }?.let { allegati ->
                   if(allegati.edition == it.edition){
                       db?.updateDownloadedIssue(Date().time, DSApplication.settings.attachmentsNewspaperCodeName, it.newspaper, it.edition)
                   }
               }?: db?.updateDownloadedIssue(Date().time, "", it.newspaper, it.edition)

            }
            PreferencesManager.setUpdateIssueEnabled(appContext, false)
        }

    }

    /**
     * Calls deleteIssue for every stored row and ignores the result, so rows whose files could not
     * be removed are logged only.
     */
    fun deleteAllIssues() {
        Timber.i("deleteAllIssues %s",db?.allDownloadedIssues)
         db?.allDownloadedIssues?.forEach {
             Timber.i("Delete issue %s",it)
             deleteIssue(it.newspaper, it.edition, it.issue)
         }
    }

    fun getAllIssues(): List<DownloadedIssue>{
        return db?.allDownloadedIssues?: emptyList()
    }

    /**
     * Deletes only when the day count returned by Utils.daysBetween is strictly greater than the
     * limit; for example, with number = 7 an issue 7 days old is kept and one 8 days old is
     * deleted.
     */
    private fun checkIssueToDelete(currentDate: Date, issue: DownloadedIssue, number: Int): Boolean {

       val daysBetwenn = Utils.daysBetween(Date(issue.downloaded_date), currentDate)
        var isdeleted = false
        if (daysBetwenn > number) {
            isdeleted = deleteIssue(issue.newspaper, issue.edition, issue.issue)
        }
        return isdeleted
    }
    /**
     * An issue counts as an attachment only when its stored newsstand_code_name equals the
     * configured attachments code name, which is what updateOldIssuesRecords writes.
     */
    @Throws(NewsstandException::class)
    fun isDownloadedIssueAnAttachemt (downloadedIssue: DownloadedIssue): Boolean =
        downloadedIssue.newsstand_code_name == DSApplication.settings.attachmentsNewspaperCodeName

    fun getDownloadedIssues(): List<ViewIssue> {
        return (db?.allDownloadedIssues ?: emptyList()).toViewIssues()
    }

    /**
     * Looks up the database row by newspaper, edition and issue, without checking whether the
     * files still exist on disk.
     */
    fun isIssueDownloaded(issue: ViewIssue): Boolean {
        return db?.getDownloadedIssue(issue.newspaper, issue.edition, issue.issue)!=null
    }
    /**
     * Maps rows to editions and drops duplicates using CompactViewEdition equality, so several
     * issues of one edition give one entry.
     */
    fun geDownloadedIssuesEditions(): List<CompactViewEdition> {
        return db?.allDownloadedIssues?.map {
            CompactViewEdition(it.newspaper, it.newspaper_description, it.edition, it.edition_description)
        }?.distinct() ?: emptyList()
    }

    /**
     * Returns 0 when the installed bundle version already exists on disk, 1 after a new bundle was
     * downloaded and unpacked, and -1 on a download, unpack or I/O failure.
     */
    fun downloadAppNewsstand(appNewsstand: AppNewsstand, downloadListener: DownloadListenerInterface) :Int {
        val edicolaVersion = PreferencesManager.getAppNewsstandVersion(appContext)
        val urlEdicola = appNewsstand.url
        val urlComponents = urlEdicola.split("/")

        val pathEdicole = AppNewsstandManager.getFolderAppNewsstands(appContext)
        // Each GUI version gets its own folder under the app-newsstands root, so old and new
        // bundles can exist side by side until the switch.
        val pathEdicolaNuova = pathEdicole + appNewsstand.guiversion + "/"
        val edicolaSaved = appNewsstand.guiversion
        if(edicolaSaved == edicolaVersion && File(pathEdicolaNuova).exists()) return 0 //DO Nothing


        try {
            val pathEdicolaVecchia = pathEdicole + edicolaVersion +"/"
            // The zip is saved inside the new version folder under the last segment of its URL.
            val fileEdicola = pathEdicolaNuova + urlComponents.getOrNull(urlComponents.size - 1)
            var results: Boolean
            var isExtracted = false
            var isEdicolaVecchiaDeleted = false
            val folder = File(pathEdicolaNuova)
            if (!folder.exists()) {
                results = folder.mkdirs()
                Timber.d("New app Newsstand folder created? $results ")
            }
                // force = false means a zip already at fileEdicola is reused without downloading
                // it again.
                if (downloadFile(getTempFile(appContext), urlEdicola, fileEdicola, downloadListener, false)) {
                    //Scompattamento
                    isExtracted = ZipUtility.unpackZip(pathEdicolaNuova, urlComponents.getOrNull(urlComponents.size - 1)?:"" )

                    if (isExtracted) {
                        // The old folder is removed only when a previous version was recorded and
                        // differs from the new one, so a first install or a reinstall of the same
                        // version keeps its folder.
                        if (edicolaVersion != "" && edicolaSaved != edicolaVersion) {
                            val result = Utils.deleteFileOrFolder(File(pathEdicolaVecchia))
                            Timber.d("Eliminata edicola vecchia $edicolaVersion $pathEdicolaVecchia result $result")
                        }
                       // The version is recorded only after a successful unpack, so a failed
                       // attempt is retried on the next call.
                       PreferencesManager.setAppNewsstandVersion(appContext, edicolaSaved)
                        // After the unpack, the downloaded zip is deleted and only the extracted
                        // files stay.
                        isEdicolaVecchiaDeleted = Utils.deleteFileOrFolder(File(fileEdicola))
                    }
                    Timber.d("Cancellazione zip: " + fileEdicola + " esito " + isEdicolaVecchiaDeleted)

                    return if(isExtracted) 1 else -1
                }
                return -1
            }
         catch (e: IOException) {
            Timber.e("Downloading appNewsstand Error in " + e.message)
            e.printStackTrace()
            return -1
        }

    }

    /**
     * Streams the body into tempFile and renames it to pathFile only at the end, so pathFile never
     * holds a partial download; this matters because an existing pathFile counts as done when
     * force is false.
     */
    @Throws(IOException::class)
    private fun downloadFile(tempFile:String, str_url: String, pathFile: String, listener: DownloadListenerInterface?, force: Boolean): Boolean {

        // Reports progress as (downloaded, total); 0/1 marks the start and 1/1 an immediate
        // finish.
        listener?.update(0, 1)

        if (File(pathFile).exists() && !force) {
            listener?.update(1, 1)
            return true
        } else {
            try {
                val httpUrl = Request.Builder().url(str_url).build()
                // If the builder is null, the call and response are null too, and the method falls
                // through to return false.
                val call = mOkHttpClientBuilder?.build()?.newCall(httpUrl)
                val response = call?.let { FirebasePerfOkHttpClient.execute(it) }
                val body = response?.body
                if (body != null && response.isSuccessful == true) {
                    val fileReader = ByteArray(1024)
                    val fileSize = body.contentLength()
                    var fileSizeDownloaded: Long = 0
                    val inputStream = body.byteStream()
                    val outputStream = FileOutputStream(tempFile)

                    while (true) {
                        val read = inputStream.read(fileReader)

                        if (read == -1) {
                            break
                        }
                        outputStream.write(fileReader, 0, read)
                        fileSizeDownloaded += read.toLong()
                        // fileSize comes from contentLength, which OkHttp reports as -1 when the
                        // length is unknown; the byte count is narrowed to Int for the listener.
                        listener?.update(fileSizeDownloaded.toInt(), fileSize)

                    }
                    outputStream.flush()
                    outputStream.close()
                    inputStream.close()
                    val tempFile = File(tempFile)
                    val fileFinal = File(pathFile)
                    // The method returns the rename result, so a completed download whose rename
                    // fails still counts as failed.
                    val renamed = tempFile.renameTo(fileFinal)
                    Timber.d("Download file completato in " + pathFile + ", URL: " + str_url)
                    return renamed
                }

            }catch(e:FileNotFoundException){
                throw e
            }
            catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }
        return false
    }

    /**
     * Creates filesDir/temp/ when it is missing and returns it with a trailing slash.
     */
    fun getPathFolderTemp(context: Context): String{
        val pathFolderTemp = context.filesDir.toString() + "/temp/"
        val folder = File(pathFolderTemp)

        if (!folder.exists()) {
            folder.mkdirs()
        }

        return pathFolderTemp
    }
    /**
     * The name uses the current time in milliseconds, so two calls in the same millisecond would
     * give the same path.
     */
    fun getTempFile(context: Context): String{


        return getPathFolderTemp(context) + (System.currentTimeMillis()).toString() + "_temp"
    }


    /**
     * Total size of the folder set as pathTimone in settings.
     */
    fun getIssuesSize(): Long {
        return FileUtility.dirSize(File(DSApplication.settings.pathTimone))
    }

    fun getApplicationContext(): Application {
        return appContext
    }

    /**
     * The action gets the page number as a suffix, so a receiver listens for one page's action,
     * and setPackage keeps the broadcast inside this app.
     */
    fun sendBroadCast(action:String, page:Page) {
        val intent = Intent()
        intent.action = action+"_"+page.pgnum
        intent.putExtra("page", page.pgnum)
        Timber.d("SEND BROADCAST - PAGE: " + page.pgnum)
         intent.setPackage(appContext.packageName)
        appContext.sendBroadcast(intent)
    }

    /**
     * Clears only the in-memory caches: persistentCache and newsstandsCodeNamesForEdition keep
     * their contents, and each getter fetches again on its next call.
     */
    fun resetAllCache(){
        serviceCache = null
        menuCache = null
        newsstandCache = null
        newsstandTodayCache = null
        editionsListCache = null
        archiveResponseCache = null
        editionArchiveResponseCache= mutableMapOf()
    }
}
