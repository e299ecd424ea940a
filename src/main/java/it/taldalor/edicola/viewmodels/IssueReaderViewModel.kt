/*
 * Drives the reading of one newspaper issue. start launches an IO coroutine that fetches the issue
 * descriptor, converts it for the flipper, builds a map of storage paths and enrichment
 * parameters, and hands that map to a Downloader that reports back through the OnDownload
 * callbacks. Those callbacks turn each download stage into a Status posted to status, and
 * Status.Ended also sets issueDownloaded. The bookmark methods convert between repository and
 * flipper bookmark models and publish lookups through bookmarkWrapped, while checkArticles
 * launches a separate article check.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.local.TimoneWrapper
import it.taldalor.edicola.models.mappers.toDownloadedIssueBookmark
import it.taldalor.edicola.models.mappers.toFlipperBookmark
import it.taldalor.edicola.models.mappers.toFlipperTimone
import it.taldalor.edicola.models.remote.TimoneApi
import it.taldalor.edicola.repositories.BookmarksRepository
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.flipper.download.Downloader
import it.taldalor.flipper.download.OnDownload
import it.taldalor.flipper.download.ProgressDownload
import it.taldalor.flipper.models.Bookmark
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Timone
import it.taldalor.utility.Params
import it.taldalor.utility.SQLiteTimoneHelper
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import timber.log.Timber

class IssueReaderViewModel(application: Application) : AndroidViewModel(application), OnDownload {
    /**
     * Gives code inside the coroutine in startTask, where this is the CoroutineScope, a reference
     * to the view model so it can be registered as the download listener.
     */
    val instance: IssueReaderViewModel = this

    // live datas
    val status = MutableLiveData<Status>()
    /**
     * Stays null until sqlCompleted has loaded geometries into the flipper descriptor, and it is
     * posted only when that load succeeds.
     */
    val timoneLive = MutableLiveData<Timone?>(null)
    /**
     * start resets this to false, and updateStatus sets it to true only when Status.Ended is
     * posted.
     */
    val issueDownloaded = MutableLiveData(false)
    val thumbnailsButtonStatus = MutableLiveData(false)
    val bookmarkWrapped = MutableLiveData<BookmarkWrapper>()
    val searchingArticlesStatus = MutableLiveData<SearchingArticledStatus>(SearchingArticledStatus.Idle)

    // class fields
    private var downloader: Downloader? = null
    /**
     * Set by startTask from the fetched descriptor and read by the callbacks; a failed fetch does
     * not clear it, so it keeps the value from an earlier run.
     */
    private var timoneFlipper: Timone? = null
    /**
     * Read by start to skip launching a second task, and cleared by startTask once the downloader
     * is configured rather than when downloading ends.
     */
    var running = false
        private set
    var advLoaded = false

    /*

    Task section

     */

    @Inject
    lateinit var okHttpBuilder: OkHttpClient.Builder

    /**
     * Like the other lateinit fields here, it must be assigned before startTask or the bookmark
     * methods run, because reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var hydraRepository: HydraRepository

    @Inject
    lateinit var bookmarksRepository: BookmarksRepository

    /**
     * Started and the issueDownloaded reset are posted on every call, even while a task is
     * running; only the launch itself is skipped. The event argument is passed on as the edition.
     */
    fun start(newspaper: String, event: String, issue: String) {
        status.postValue(Status.Started)
        issueDownloaded.postValue(false)
        Timber.i("start method")
        if (!running) {
            running = true
            Timber.i("Start working...")
            startTask(newspaper, event, issue)
        }
    }

    /**
     * Calling this directly skips the running check in start.
     */
    fun startTask(newspaper: String, edition: String, issue: String) {
        viewModelScope.launch(Dispatchers.IO) {
            Timber.i("Is working...")
            status.postValue(Status.DownloadingTimone)
            var result = IOTaskResult.OK
            // FetchTimoneTask is used as the coroutine block, and a null result marks the run as
            // ERROR.
            val timone: TimoneApi? = withContext(
                Dispatchers.IO,
                FetchTimoneTask(this@IssueReaderViewModel, newspaper, edition, issue)
            ) ?: run {
                result = IOTaskResult.ERROR
                null
            }
            if (timone != null) {
                // flipper
                timoneFlipper = timone.toFlipperTimone()
                val timoneWrapper = TimoneWrapper(timone)
                DSApplication.settings.let { settings ->
                    // paths db massidata and folder
                    Params.SECRET_PDF = settings.PDFSecret
                    val paths = HashMap<String, String>()
                    paths["pathFolderTimone"] = settings.pathTimone + timoneWrapper.relativePath
                    paths["pathFolderVersion"] = settings.pathTimone + timoneWrapper.relativeVersionedPath
                    paths["pathFolderOldApp"] = settings.oldAppFolderPath + timoneWrapper.relativePath
                    paths["pathFolderOldAppStrangeFormat"] = settings.oldAppFolderPath + timoneWrapper.relativePathStrangeFormat
                    // The database sits inside the versioned folder. For example, pathTimone
                    // "/data/t/" with relativeVersionedPath "a/v2" gives "/data/t/a/v2/sqlite.db".
                    paths["pathSQLite"] = settings.pathTimone + timoneWrapper.relativeVersionedPath + "/sqlite.db"
                    paths["pathFolderTemp"] = settings.pathFolderTemp
                    paths["hydraEndpoint"] = settings.hydraServiceUrl + "api.php"
                    paths["deployUrl"] = settings.urlStaticFiles
                    val gson = Gson()
                    // Missing newspaper, edition, issue or version codes are passed as empty
                    // strings, and the resulting parameters are stored in the map as JSON.
                    paths["enrichmentsParams"] =
                        gson.toJson(
                            hydraRepository.getEnrichmentsParams(
                                timone.newspaper?.code ?: "",
                                timone.edition?.code ?: "",
                                timone.issue?.code ?: "",
                                timone.version ?: ""
                            )
                        )
                    // downloader
                    val newDownloader = Downloader.getInstance(timoneFlipper, paths, okHttpBuilder)
                    newDownloader.setOnDownloadListener(instance)
                    downloader = newDownloader
                }
            }

            // OK means a descriptor was fetched in this run, so timoneFlipper was set just above
            // and the !! holds.
            when (result) {
                IOTaskResult.OK -> updateStatus(Status.TimoneDownloaded(timoneFlipper!!))
                else -> updateStatus(Status.EndedWithError)
            }
            // Download callbacks can still arrive after this point, and start can already launch a
            // new task.
            running = false
        }
    }

    private fun updateStatus(result: Status) {
        Timber.i("Update task status")
        // postValue hands the value to the main thread, so if several statuses are posted before
        // it runs, observers see only the latest one.
        status.postValue(result)
        if (result is Status.Ended) {
            issueDownloaded.postValue(true)
        }
    }


    enum class IOTaskResult {
        OK, ERROR
    }

    /**
     * These statuses are emitted in stages: Started and DownloadingTimone come from startTask,
     * TimoneDownloaded or EndedWithError when the fetch finishes, and the rest from the Downloader
     * callbacks.
     */
    sealed class Status {
        object Started : Status()
        object ShowProgress : Status()
        object DownloadingTimone : Status()
        data class TimoneDownloaded(val timoneFlipper: Timone) : Status()
        data class TimoneFilledWithGeometries(val timoneFlipper: Timone) : Status()
        object Ended : Status()
        object HideStartLoader : Status()
        data class PageProgress(val progress: Int, val maxProgress: Int, val label: String) : Status()
        data class CoverCompleted(val progress: Int, val maxProgress: Int, val imageCover: String) : Status()
        object EndedWithError : Status()
    }

    /*

    Callbacks section

     */
    override fun started(progress: Int, maxProgress: Int) {
        Timber.i("----- task: Downloading issue started, progress %s of %s", progress, maxProgress)
        // A maxProgress of zero posts no progress, so observers never get a 0-of-0 PageProgress.
        if (maxProgress > 0) updateStatus(Status.PageProgress(progress, maxProgress, "started"))
    }

    override fun sqlCompleted(progress: Int, maxProgress: Int) {
        Timber.i("----- task: Sqllite downloaded, progress %s of %s", progress, maxProgress)
        updateStatus(Status.PageProgress(progress, maxProgress, "sqllite downloaded"))
        // Geometries are read from the issue database just downloaded. On an exception the error
        // is only logged, and timoneLive and TimoneFilledWithGeometries are not posted.
        if (this.timoneFlipper != null) {
            try {
                val pathSQLite: String = this.timoneFlipper!!.getPathSQLite(hydraRepository.appContext)
                val geometries = SQLiteTimoneHelper.loadGeometry(pathSQLite)
                timoneFlipper!!.setGeometries(geometries)
                updateStatus(Status.TimoneFilledWithGeometries(timoneFlipper!!))
                timoneLive.postValue(timoneFlipper!!)
            } catch (e: Exception) {
                Timber.e("Error reading geometries in issue sqllite.db")
            }
        }
    }

    override fun coverCompleted(progress: Int, maxProgress: Int) {
        Timber.i("----- task: Covers downloaded, progress %s of %s", progress, maxProgress)
        // Relies on startTask having stored a downloader before any callback arrives.
        val imageCover: String = downloader!!.getFolderCover()
        updateStatus(Status.CoverCompleted(progress, maxProgress, imageCover))
    }

    override fun pdfCompleted(progress: Int, maxProgress: Int, page: Page?) {
        Timber.i("----- task: pdf downloaed for page %s", page?.getPgnum())
        // The label carries the page number, or "null" when no page is given.
        if (maxProgress > 0) updateStatus(Status.PageProgress(progress, maxProgress, "pdf downloaded for page " + page?.getPgnum()))
    }

    override fun thumbCompleted(progress: Int, maxProgress: Int, page: Page?) {
        Timber.i("----- task: thumb created for page %s", page?.getPgnum())
        if (maxProgress > 0) updateStatus(Status.PageProgress(progress, maxProgress, "thumbs created for page " + page?.getPgnum()))
    }

    override fun showProgress() {
        Timber.i("----- task: something as changed")
        updateStatus(Status.ShowProgress)
    }

    override fun pageCompleted(progress: Int, maxProgress: Int, page: Page?) {
        Timber.i("----- task: page completed for page %s", page?.getPgnum())
        // Every completed page hides the start loader again. A null page is broadcast as a default
        // Page instead.
        updateStatus(Status.HideStartLoader)
        hydraRepository.sendBroadCast(ProgressDownload.ACTION_RENDER_COMPLETED, page?: Page())
    }

    override fun completed(timone: Timone?) {
        Timber.i("----- task: completed")
        // The timone argument is not used; only the Ended status is posted, which also sets
        // issueDownloaded.
        updateStatus(Status.Ended)
    }

    fun stopTask() {
        // Stops through the static Downloader call and leaves running and the downloader field
        // unchanged.
        Downloader.destroyDownloader()
    }

    // read bookmark from db;
    fun getBookmark(timone: Timone): Bookmark? {
        // The bookmark is looked up by newspaper, issue and edition and then converted to the
        // flipper model. It is posted even when null, so observers also learn that no bookmark
        // exists.
        val bookmark = bookmarksRepository.getBookmark(
            timone.newspaper,
            timone.issue,
            timone.edition
        )?.toFlipperBookmark()
        notifiyBookmarkToggled(bookmark)
        return bookmark
    }

    // bookmark toggled
    fun deleteBookmark(bookmark: Bookmark): Boolean {
        // Converts the bookmark back to the repository model and returns the repository's deletion
        // result.
        return bookmarksRepository.deleteBookmark(bookmark.toDownloadedIssueBookmark())
    }

    fun addBookmark(bookmark: Bookmark): Bookmark? {
        // Returns the stored bookmark converted back, or null when the repository returns null.
        return bookmarksRepository.addBookmark(
            bookmark.toDownloadedIssueBookmark()
        )?.toFlipperBookmark()
    }

    // wraps a possibly missing bookmark posted to bookmarkWrapped
    data class BookmarkWrapper(val bookmark: Bookmark?)
    fun setThumbnailButtonStatus(status: Boolean) {
        thumbnailsButtonStatus.postValue(status)
    }

    fun notifiyBookmarkToggled(bookmark: Bookmark?) {
        // The bookmark is wrapped so that null can be posted as a real value of bookmarkWrapped.
        bookmarkWrapped.postValue(BookmarkWrapper(bookmark))
    }

    /*
        Searching articles
    */
    fun checkArticles(pathDB: String) {
        // CheckIssueArticlesTask runs as the coroutine block on the IO dispatcher and receives
        // this view model.
        viewModelScope.launch(Dispatchers.IO, block = CheckIssueArticlesTask(pathDB, this))
    }

    /**
     * Starts as Idle in searchingArticlesStatus; Error carries a message and Success says whether
     * articles were found.
     */
    sealed class SearchingArticledStatus {
        object Idle : SearchingArticledStatus()
        object Loading : SearchingArticledStatus()
        class Error(val message: String) : SearchingArticledStatus()
        class Success(val found: Boolean) : SearchingArticledStatus()
    }
}
