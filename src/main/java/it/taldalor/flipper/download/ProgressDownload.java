/*
 * Connects Downloader events to an Activity. start registers its listener on a downloader and, if
 * the download is already under way, shows progress with the current counts. Callbacks arrive on
 * the downloader or renderer threads, so UI work is posted with runOnUiThread. Thumbnail and
 * rendered-page events are also broadcast, keyed by page number. The progress view only logs
 * percentages, since init and nascondiMaschera have no body.
 */
package it.taldalor.flipper.download;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;

import timber.log.Timber;

//region Classe ProgressDownload
/**
 * Utilizzata per l'aggiornamento dell'interfaccia utente in caso
 * di download in corso
 */
public class ProgressDownload {

    private static final String TAG = "ProgressDownload";
    public static String ACTION_RENDER_COMPLETED = "RENDERCOMPLETED";
    public static String ACTION_THUMB_COMPLETED = "THUMBCOMPLETED";
    private View view_maschera;
    private Activity activity;

    private OnDownload onDownloadlistener = new OnDownload() {
        @Override
        public void started(final int progress, final int maxProgress) {
            // Shows progress only while view_maschera is null; thumbCompleted also updates only in
            // that case, whereas pdfCompleted, pageCompleted and completed require it to be
            // non-null.
            if (view_maschera == null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostraMaschera(progress, maxProgress);
                    }
                });

        }

        @Override
        public void thumbCompleted(final int progress, final int maxProgress, Page pagenum) {
            // The broadcast is sent before the activity null check, but sendBroastCast checks
            // activity itself.
            sendBroastCast(ACTION_THUMB_COMPLETED, pagenum);

            if (view_maschera == null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }

        @Override
        public void pdfCompleted(final int progress, final int maxProgress, Page pagenum) {
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }

        @Override
        public void pageCompleted(final int progress, final int maxProgress, Page pagenum) {
            // For rendered pages this runs on a renderer pool thread, so the UI update is posted.
            sendBroastCast(ACTION_RENDER_COMPLETED, pagenum);
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }

        @Override
        public void coverCompleted(int progress, int maxProgress) {

        }

        @Override
        public void sqlCompleted(int progress, int maxProgress) {

        }

        @Override
        public void showProgress() {

        }

        @Override
        public void completed(Timone timone) {

            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nascondiMaschera();
                    }
                });
        }
    };

    private ProgressDownload(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener is registered before the started check so that events from a download already
     * running reach this instance; a download that has started is shown immediately with its
     * current counts.
     */
    public static ProgressDownload start(Activity activity, Downloader downloader) {
        ProgressDownload p = new ProgressDownload(activity);
        downloader.setOnDownloadListener(p.onDownloadlistener);
        if (downloader.isStarted()) {
            p.mostraMaschera(downloader.getProgress(), downloader.getMaxProgress());
        }
        p.init();
        Timber.i("INIT downloader ISSTARTED: " + downloader.isStarted());
        return p;
    }

    /**
     * Scrive nel log il progresso corrente e la percentuale
     *
     * @param progress    Il progresso corrente
     * @param maxProgress Il progresso massimo
     */
    public void update(int progress, int maxProgress) {

        // For example, 7 of 33 gives 21.21 and is logged as 21.0; when maxProgress is 0 the double
        // division gives NaN or infinity rather than throwing.
        double p = (double) progress / maxProgress * 100;
        p = Math.round(p);
        Log.i(TAG, String.format("PROGRESS UPDATE: %s / %s PERCENTAGE: %s", progress, maxProgress, p));

    }

    /**
     * Inizializza e aggiorna il progresso
     *
     * @param progress    Il progresso corrente
     * @param maxProgress Il progresso massimo
     */
    public void mostraMaschera(int progress, int maxProgress) {
        init();
        update(progress, maxProgress);
    }

    private void sendBroastCast(String action, Page pagenum) {
        Intent intent = new Intent();
        // The action carries the page number, so receivers can listen for one page: page 4's
        // thumbnail gives "THUMBCOMPLETED_4", with the number also in the "page" extra.
        intent.setAction(action + "_" + pagenum.getPgnum());
        intent.putExtra("page", pagenum.getPgnum());
        Timber.d("SEND BROADCAST - PAGE: " + pagenum.getPgnum());
        if (activity != null)
            activity.sendBroadcast(intent);
    }

    public void init() {
    }

    public void nascondiMaschera() {
    }


}
//endregion
