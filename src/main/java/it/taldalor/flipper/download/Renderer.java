/*
 * Runs low-resolution page renders as RendererThread tasks on a fixed thread pool. A pool is
 * created on the first request and again whenever the last one has been shut down. interrupt sets
 * a flag that turns later requests into no-ops, and calls shutdownNow on every pool created so
 * far.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.flipper.models.Page;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Renderer {

    private boolean interrupted = false;

    private LinkedList<ExecutorService> executorService = new LinkedList<>();

    public void addPDFRender(String pathFileTemp, Page page, String pathPDF, String pathLow, IRendererEvents list) {

        if (interrupted)
            return;
        try {
            // A new pool is appended when there is none yet or the last one is shut down; earlier
            // pools stay in the list so interrupt can reach them.
            if (executorService.size() == 0 || executorService.getLast() == null || executorService.getLast().isShutdown()) {
                Log.wtf("Renderer", "Aggiunto executor");

                // two rendering threads when enough memory is available
                int nrIstances = 1;
                long memory = Runtime.getRuntime().maxMemory();
                // Two threads when the VM's maximum heap is at least 100,000,000 bytes, otherwise
                // one.
                if (memory >= 100 * 1000000 && Runtime.getRuntime().maxMemory() > 100 * 1000000)
                    nrIstances = 2;

                executorService.addLast(Executors.newFixedThreadPool(nrIstances));
            }
            Runnable worker = new RendererThread(pathFileTemp, page, pathPDF, pathLow);
            ((RendererThread) worker).setiRendererEvents(list);
            executorService.getLast().execute(worker);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void interrupt() {

        // shutdownNow interrupts running renders and drops queued ones, whose callbacks then never
        // fire.
        interrupted = true;
        if (executorService.size() > 0)
            for (ExecutorService e : executorService)
                e.shutdownNow();
    }

}
