/*
 * Downloads everything a Timone edition needs on a single background thread: enrichment data, a
 * low and a high cover, the SQLite file, and a thumbnail and PDF for each page. It then hands each
 * PDF to a Renderer to produce a low-resolution image. Unless the edition is flagged as the old
 * XML version, it first moves PDFs and thumbnails left in an older app folder layout into the
 * version folder, so that those files are found and not fetched again. Work is counted in steps,
 * three per page plus three for enrichments, covers and database, and each step is reported to an
 * optional OnDownload listener. A static instance is created and started through getInstance or
 * start and cleared by destroyDownloader; callbacks fired before setOnDownloadListener is called
 * are dropped by the null checks.
 */
package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.legacy.TimoneXml;
import it.taldalor.utils.Utils;
import it.taldalor.utility.NetworkUtility;
import it.taldalor.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Downloader extends Thread implements Serializable {

    private static final String TAG = "Downloader";
    /**
     * Holds the low cover path while the low cover downloads, then the high cover path, which
     * getFolderCover returns afterwards.
     */
    private String pathCover;
    /**
     * True between a setStarted call and the checkCompleted call that reaches the maximum; it
     * gates the started and completed callbacks.
     */
    private boolean started = false;
    private boolean coverCompleted = false;
    private boolean dbCompleted = false;

    private String pathFolderVersion;
    private String pathFolderTimone;
    private String pathFolderOldApp;
    private String pathFolderOldAppStrangeFormat;
    private String hydraEndpoint;
    private String deployUrl;
    private String pathSQLite;
    private String pathFolderTemp;
    private HashMap<String, String> enrichmentsParams;

    private long startingTime;

    private Timone timone;
    /**
     * Single shared instance, replaced by start and cleared by destroyDownloader.
     */
    private static Downloader downloader;

    /**
     * Written by the download thread and read by the getters from other threads without
     * synchronization.
     */
    private int progress = 0;
    private int maxProgress = 0;

    private Renderer renderer;
    private OnDownload onDownloadListener;


    private Downloader(Timone timone, HashMap<String, String> params, OkHttpClient.Builder builder) {
        this.timone = timone;
        // A missing key becomes an empty string, so later concatenations produce bare relative
        // names such as "enrichments".
        this.pathFolderVersion = params.containsKey("pathFolderVersion")?params.get("pathFolderVersion"):"";
        this.pathFolderTimone = params.containsKey("pathFolderTimone")?params.get("pathFolderTimone"):"";
        this.pathFolderOldApp = params.containsKey("pathFolderOldApp")?params.get("pathFolderOldApp"):"";
        this.pathFolderOldAppStrangeFormat = params.containsKey("pathFolderOldAppStrangeFormat")?params.get("pathFolderOldAppStrangeFormat"):"";
        this.hydraEndpoint = params.containsKey("hydraEndpoint")?params.get("hydraEndpoint"):"";
        this.deployUrl = params.containsKey("deployUrl")?params.get("deployUrl"):"";
        this.pathSQLite = params.containsKey("pathSQLite")?params.get("pathSQLite"):"";
        this.pathFolderTemp = params.containsKey("pathFolderTemp")?params.get("pathFolderTemp"):"";

        // Without this key the string is empty, the JSONObject constructor throws JSONException,
        // and the error is only logged, leaving an empty parameter map.
        String enrichmentsParamsJSON = params.containsKey("enrichmentsParams")?params.get("enrichmentsParams"):"";
        HashMap<String, String> enrichmentsParams = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(enrichmentsParamsJSON);
            Iterator<String> iteratorKeyset = jsonObject.keys();
            while (iteratorKeyset.hasNext()) {
                String iterator = iteratorKeyset.next();
                // optString stores each value in its string form, so nested objects or numbers are
                // sent as text.
                String value = jsonObject.optString(iterator);
                enrichmentsParams.put(iterator, value);
            }
        } catch (JSONException e) {
            Timber.e("JSON Format error: %s", e.getMessage());
        }
        this.enrichmentsParams = enrichmentsParams;

        // The builder goes to a static setter, not to this instance.
        NetworkUtility.setClientbuilder(builder);
    }

    //region init Methods
    public static Downloader getInstance(Timone timone, HashMap<String, String> params, OkHttpClient.Builder builder) {
        // A new thread is created only when none exists and timone is non-null; otherwise the
        // existing instance, or null, is returned.
        if (downloader == null && timone != null) {
            start(timone, params, builder);
        }
        return downloader;
    }

    public static void start(Timone timone, HashMap<String, String> params, OkHttpClient.Builder builder) {
        // The static reference is overwritten unconditionally; an earlier instance keeps running
        // unless destroyDownloader ran first.
        downloader = new Downloader(timone, params, builder);
        downloader.start();
    }
    //endregion

    //region getter
    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isStarted() {
        return started;
    }

    public long getStartingTime() {
        return startingTime;
    }
    //endregion

    //region implements Functions
    @Override
    public void run() {
        // Set when the thread actually runs, not at construction.
        startingTime = System.currentTimeMillis();
        renderer = new Renderer();
        // Marks the run as started and fires the started callback before anything is downloaded.
        setStarted();
        File folderTimone = new File(pathFolderVersion);
        if (!folderTimone.exists()) {
            folderTimone.mkdirs();
        }
        progress = 0;
        // Three steps per page plus one each for enrichments, covers and SQLite; for example, 10
        // pages give 10 * 3 + 3 = 33.
        maxProgress = timone.getPages().size() * 3 + 3;

        // RECOVER PDF OLD VERSIONS
        if (!this.timone.isXmlOldVersion()) {
            checkAndRecoverOldFiles();
        }

        // Enrichments
        String pathEnrichments = pathFolderTimone + "enrichments";
        // Any previous enrichments folder is removed on every run.
        File eFile = new File(pathEnrichments);
        if (eFile.exists()) {
            Utils.Companion.deleteFileOrFolder(eFile);
        }
        // A null or empty response leaves the timone's enrichments unchanged, but the step is
        // still counted below.
        String response = NetworkUtility.get(hydraEndpoint, enrichmentsParams);
        boolean enrichmentsDownloaded = response != null && !response.equals("");
        if (enrichmentsDownloaded) {
            timone.setEnrichments(Enrichment.parse(response));
        }
        Timber.d("DOWNLOAD ENRICHMENTS " + enrichmentsDownloaded + " URL: " + timone.getUrl_enrichments() + " PATH: " + pathEnrichments);
        progress++;

        // COVER
        String path = timone.getFolderCover(pathFolderTimone);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String cover = timone.getCoverLow();
        this.pathCover = timone.getPathCoverLow(pathFolderTimone);
        file = new File(this.pathCover);
        if (!file.exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("cover_low"), deployUrl + cover, this.pathCover) && !Thread.currentThread().isInterrupted()) ;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        cover = timone.getCoverHigh();
        this.pathCover = timone.getPathCover(pathFolderTimone);
        file = new File(this.pathCover);
        if (!file.exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("cover_high"), deployUrl + cover, this.pathCover) && !Thread.currentThread().isInterrupted()) ;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Set even when a cover download failed or was interrupted.
        coverCompleted = true;
        progress++;
        if (this.onDownloadListener != null)
            this.onDownloadListener.coverCompleted(progress, getMaxProgress());


        // The cover variable is reused here to hold the SQLite URL.
        cover = deployUrl + this.timone.getSqllite();
        file = new File(this.pathSQLite);
        if (!file.exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("sql"), cover, this.pathSQLite) && !Thread.currentThread().isInterrupted()) ;

                Timber.d("Scaricato SQLITE ");
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        Timber.d("Url SQLITE "+cover);
        progress++;
        dbCompleted = true;
        if (this.onDownloadListener != null)
            this.onDownloadListener.sqlCompleted(progress, getMaxProgress());

        // PAGES: thumbnail, pdf and low resolution image
        for (Page page : this.timone.getPages()) {
            // Progress value at the end of this page's three steps, used to skip the remainder if
            // an IOException occurs.
            int pageProgressEnd = progress + 3;
            //region getting paths
            String pathPDF = page.getPathPDF(pathFolderVersion);
            String pathLow = page.getPathLow(pathFolderVersion);
            String pathLowPDF = page.getPathThumbnail(pathFolderVersion);
            //endregion
            try {

                // The variable names do not match their paths: fileLow holds the thumbnail path
                // and filePdf the low-resolution image path.
                File fileLow = new File(pathLowPDF);
                File filePdf = new File(pathLow);
                File filePDF = new File(pathPDF);

                //region download thumbnails
                if (!fileLow.exists()) {
                    // Re-arms the started flag when an earlier checkCompleted had cleared it, so
                    // that completion can be reported again.
                    setStarted();
                    if (this.onDownloadListener != null)
                        this.onDownloadListener.showProgress();

                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum() + "_thumb"), deployUrl + page.getThumb(), pathLowPDF) && !Thread.currentThread().isInterrupted()) ;
                    // The retry loop also ends on interrupt; throwing here leaves the page loop
                    // through the InterruptedException handler.
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                }
                progress++;
                if (this.onDownloadListener != null)
                    this.onDownloadListener.thumbCompleted(progress, getMaxProgress(), page);
                //endregion


                //region download pdf
                if (!filePDF.exists()) {
                    setStarted();
                    if (this.onDownloadListener != null)
                        this.onDownloadListener.showProgress();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum() + "_pdf"), deployUrl + page.getPdf(), pathPDF) && !Thread.currentThread().isInterrupted()) ;
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

                }
                progress++;
                if (this.onDownloadListener != null)
                    this.onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);
                //endregion


                //region render pdfLow
                if (!filePdf.exists()) {
                    setStarted();
                    if (this.onDownloadListener != null)
                        this.onDownloadListener.showProgress();

                    // The render step is counted before rendering runs, because the Renderer works
                    // asynchronously and only reports through the callback below.
                    progress++;
                    if (this.onDownloadListener != null)
                        this.onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);

                    // Because this runs before the render is queued, completed can fire while
                    // low-resolution images are still rendering.
                    checkCompleted();
                    Timber.i("PDFRenderer - add page %s", page);
                    renderer.addPDFRender(getPathFileTemp(page.getPgnum() + "_low"), page, pathPDF, page.getPathLow(pathFolderVersion), new IRendererEvents() {
                        @Override
                        public void PDFCompleted(Page pagenum) {
                            // Runs when the Renderer finishes and reports whatever progress value
                            // exists at that moment.
                            pagenum.setReady(true);
                            Timber.i("PDFRenderer - completed page %s", pagenum);
                            if (onDownloadListener != null)
                                onDownloadListener.pageCompleted(progress, getMaxProgress(), pagenum);
                        }
                    });
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                } else {
                    // An existing low-resolution image counts its step at once and reports the
                    // page as complete without rendering.
                    progress++;
                    if (this.onDownloadListener != null)
                        this.onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                }
                //endregion
            } catch (IOException e1) {
                e1.printStackTrace();
                // Skips the rest of this page's steps so the counter can still reach maxProgress.
                progress = pageProgressEnd;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                // Stops processing pages; progress stays below the maximum, so the final
                // checkCompleted does not fire completed.
                break;
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                // Interrupts the thread and its renderer before leaving the page loop.
                interrupt();
                break;
            }

            checkCompleted();
        }

        checkCompleted();
    }

    private void checkAndRecoverOldFiles() {
        TimoneXml timoneXml = new TimoneXml();
        // Recovery runs only when the old app folder still has loadable base information.
        if (timoneXml.loadBaseInfoTimone(pathFolderOldApp)) {
            File f = new File(pathFolderOldApp + "cover_low.jpg");
            if (f.exists()) {
                // Only logs; the cover is not moved.
                Timber.i("COVER RENAME TO: " + timone.getPathCover(pathFolderTimone));
            }
            String version = timoneXml.version;
            // Old pages are numbered from 1, while getPage is zero-based, hence i - 1.
            for (int i = 1; i <= timoneXml.nPagine; i++) {

                Page page = timone.getPage(i - 1);
                // Old PDF names are the MD5 of "<i>.pdf" followed by the extension taken from the
                // page's current PDF path.
                String fullPathPDF = pathFolderOldApp + Utility.MD5(i + ".pdf") + Utility.getExtension(page.getPdf());
                String fullPathPDFStrangeFormat = pathFolderOldAppStrangeFormat + Utility.MD5(i + ".pdf") + Utility.getExtension(page.getPdf());
                // The old thumbnail name is the MD5 of the full strange-format PDF path, not of
                // the page number.
                String fullPathThumb = pathFolderOldApp + "IMG/" + Utility.MD5(fullPathPDFStrangeFormat) + ".jpg";
                String fullPathXML = pathFolderOldApp + i + ".xml";

                File filePDF = new File(fullPathPDF);
                if (filePDF.exists() && page.getPdf() != null && !page.getPdf().equals("")) {
                    String[] pdfParts = page.getPdf().split("/");
                    // The new file name is the last segment of the page's PDF path, which is the
                    // name the download step checks for in the version folder.
                    String pdf_name = pdfParts[pdfParts.length - 1];
                    File newFilePDF = new File(pathFolderVersion + pdf_name);
                    boolean err = false;
                    Timber.i("SPOSTARE IN " + newFilePDF.getAbsolutePath());
                    if (!newFilePDF.exists()) {
                        try {
                            Utility.copy(filePDF, newFilePDF);
                        } catch (IOException e) {
                            e.printStackTrace();
                            err = true;
                        }
                    }
                    // The old file is deleted when the target exists and no copy error occurred,
                    // including when the target was already there.
                    if (newFilePDF.exists() && !err) filePDF.delete();

                    File fileThumb = new File(fullPathThumb);
                    if (fileThumb.exists()) {
                        // Derives the thumbnail name from the PDF name, e.g. "p3.pdf" becomes
                        // "p3_low.jpg".
                        String thumb_name = pdf_name.replace(".pdf", "_low.jpg");
                        File newFileThumb = new File(pathFolderVersion + thumb_name);
                        err = false;
                        Timber.i("SPOSTARE THUMB IN " + newFileThumb.getAbsolutePath());
                        if (!newFileThumb.exists()) {
                            try {
                                Utility.copy(fileThumb, newFileThumb);
                            } catch (IOException e) {
                                e.printStackTrace();
                                err = true;
                            }
                        }
                        if (newFileThumb.exists() && !err) fileThumb.delete();
                        else Timber.e("Errore nella copia della thumb");
                    }


                }
                File fileXML = new File(fullPathXML);
                // Old per-page XML files are only logged, not deleted.
                if (fileXML.exists()) {
                    Timber.i("XML PAGE=" + i + " DELETE TO: " + fullPathXML);
                }
            }
            File f_arrichimento = new File(pathFolderOldApp + "arrichimenti.xml");
            if (f_arrichimento.exists()) {
                Timber.i("ARRICHIMENTI DELETE FROM: " + pathFolderOldApp + "arrichimenti.xml");
            }

        }
    }

    private void checkCompleted() {
        Timber.i("DOWNLOADER checkCompleted %s of %s", getProgress(), getMaxProgress());
        // The listener's completed callback needs both the started flag and an exact match with
        // maxProgress; clearing started stops later calls from reporting completion again.
        if (this.started && getProgress() == getMaxProgress()) {
            if (this.onDownloadListener != null)
                this.onDownloadListener.completed(this.timone);

            this.started = false;
        }
    }

    private void setStarted() {
        // Notifies the listener only on the change from not started to started.
        if (!this.started) {
            this.started = true;
            if (this.onDownloadListener != null)
                onDownloadListener.started(getProgress(), getMaxProgress());
        }
    }

    @Override
    public void interrupt() {
        // Stops queued renders as well; the thread interrupt then ends any retry loop still
        // running.
        if (this.renderer != null)
            this.renderer.interrupt();
        super.interrupt();
    }
    //endregion

    public boolean isCoverCompleted() {
        return coverCompleted;
    }

    public String getFolderCover() {
        // Returns null before run reaches the cover section.
        return this.pathCover;
    }

    private String getPathFileTemp(String suffix) {
        // Concatenates folder, current milliseconds and suffix; for example, "tmp/", 1234 and
        // "3_pdf" give "tmp/12343_pdf_temp".
        String path = pathFolderTemp + System.currentTimeMillis() + suffix + "_temp";
        return path;
    }

    //region Methods
    public void setOnDownloadListener(OnDownload onDownload) {
        this.onDownloadListener = onDownload;
    }

    public static void destroyDownloader() {
        if (downloader != null) {
            // The overridden interrupt also stops the renderer; the renderer is then released
            // here.
            downloader.interrupt();

            if (downloader.renderer != null) {
                downloader.renderer.interrupt();
                downloader.renderer = null;
            }

            // Clearing the static reference lets the next getInstance build and start a fresh
            // thread.
            downloader = null;
        }
    }
    //endregion
}
