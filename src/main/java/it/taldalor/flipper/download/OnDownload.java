/*
 * Listener for Downloader events. Each step callback receives the running step count and the
 * total; started fires when a phase begins, completed when the count reaches the total, and
 * showProgress just before a page file is fetched.
 */
package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;

public interface OnDownload {

    public void started(int progress, int maxProgress);

    public void coverCompleted(int progress, int maxProgress);

    public void sqlCompleted(int progress, int maxProgress);

    public void thumbCompleted(int progress, int maxProgress, Page pagenum);

    public void pdfCompleted(int progress, int maxProgress, Page pagenum);

    public void pageCompleted(int progress, int maxProgress, Page pagenum);

    public void completed(Timone timone);

    public void showProgress();
}
