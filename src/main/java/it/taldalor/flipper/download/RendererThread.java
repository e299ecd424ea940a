/*
 * Renders one page's low-resolution image from its PDF with PDFUtility.saveImage, then notifies
 * the IRendererEvents callback. Renderer submits it to an executor, so run executes on a pool
 * thread rather than as a thread of its own.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.flipper.models.Page;
import it.taldalor.utility.PDFUtility;

import java.io.IOException;

public class RendererThread extends Thread implements Runnable{


    private String pathFileTemp;
    private Page page;
    private String pathPDF;
    private String pathLow;
    private IRendererEvents iRendererEvents;

    public RendererThread(String pathFileTemp, Page page, String pathPDF, String pathLow) {

        this.pathFileTemp = pathFileTemp;
        this.page = page;
        this.pathPDF = pathPDF;
        this.pathLow = pathLow;
    }

    public void setiRendererEvents(IRendererEvents iRendererEvents) {
        this.iRendererEvents = iRendererEvents;
    }

    @Override
    public void run() {

            try {
                // Checks and clears the executing thread's interrupt flag, so a task whose pool
                // was shut down before it began skips rendering.
                if (Thread.interrupted())
                    throw new InterruptedException("Interrupted");

                PDFUtility.saveImage(pathFileTemp, page, pathPDF, pathLow);

                // Called only after a successful save; an IOException or interruption means no
                // callback, and the page is not marked ready.
                if (iRendererEvents != null)
                    iRendererEvents.PDFCompleted(page);


            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

    }

    @Override
    public void interrupt() {
        Log.wtf("RendererThread", "Interrupted");
        super.interrupt();
    }
}
