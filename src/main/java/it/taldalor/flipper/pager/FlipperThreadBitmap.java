/*
 * Loads the page bitmaps a FlipperSurface displays, on a background thread that the constructor
 * starts. It checks whether each page's getPathLow file exists, then retries getBitmap once per
 * second until a bitmap arrives or the thread is interrupted, storing each result back on the
 * surface. Afterwards it sets completion and error flags that callers poll, and posts resizeImages
 * and a redraw to the surface.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;

import it.taldalor.flipper.models.Page;

import java.io.File;

import timber.log.Timber;

public class FlipperThreadBitmap extends Thread implements Runnable{
	
	private static final String TAG = "FlipperThreadBitmap";
	private boolean completed = false;
	private boolean errorCompleted = false;
	
	private FlipperSurface flipperSurface;
	
	/**
	 * flipperSurface is assigned before start() because run() reads it straight away on the new
	 * thread.
	 */
	public FlipperThreadBitmap(FlipperSurface sketchEngine) {
		this.flipperSurface = sketchEngine;
		start();
	}
	
	@Override
	public void run(){
		
    	Page pdf1 = flipperSurface.getPage1();
    	Page pdf2 = flipperSurface.getPage2();
    	Timber.i("CheckImageBitmap Page1: " + pdf1 + " Page2: " + pdf2);
    	boolean pdf1_exist = false;
    	if (pdf1!=null) {
        	Timber.i("CheckImageBitmap Page1 EXISTS!");
        	File file_pdf1 = new File(pdf1.getPathLow(flipperSurface.getTimone().getPathFolderVersion(flipperSurface.getContext())));
        	pdf1_exist = file_pdf1.exists();
        }
        
        boolean pdf2_exist = false;
        if (pdf2!=null) {
        	File file_pdf2 = new File(pdf2.getPathLow(flipperSurface.getTimone().getPathFolderVersion(flipperSurface.getContext())));
        	pdf2_exist = file_pdf2.exists();
        }
        
        Timber.e("PDF1 Exist: "+pdf1_exist+", PDF2 Exist: "+pdf2_exist);
    		
    		Bitmap letta1 = null;
    		Bitmap letta2 = null;
    		
    		// An OutOfMemoryError leaves letta1 null, so the loop sleeps one second and tries
    		// again. A missing file skips the loop entirely.
    		while (letta1 == null && pdf1_exist && !Thread.currentThread().isInterrupted()){
    			try {
    				if (Thread.currentThread().isInterrupted())
    					throw new InterruptedException();
    				letta1 = flipperSurface.getBitmap(pdf1, flipperSurface.getPage_bitmap1());
    				flipperSurface.setPage_bitmap1(letta1);
    			} catch (OutOfMemoryError oom) {
    				oom.printStackTrace();
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    				break;
    			}
    			if (letta1 == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
    		}
    		
    		// In single-page mode the second page is never loaded, even if pdf2 exists.
    		if (!flipperSurface.isSinglePage())
    		{
	    		while (letta2 == null && pdf2_exist && !Thread.currentThread().isInterrupted()){
	    			try {
	    				if (Thread.currentThread().isInterrupted())
	    					throw new InterruptedException();
	    				letta2 = flipperSurface.getBitmap(pdf2, flipperSurface.getPage_bitmap2());
	    				flipperSurface.setPage_bitmap2(letta2);
	    			} catch (OutOfMemoryError oom) {
	    				oom.printStackTrace();
	    			} catch (InterruptedException e) {
	    				e.printStackTrace();
	    				break;
	    			}
	    			if (letta2 == null) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
	    		}
    		}
    		
    		// Reads the surface's bitmaps, not the local results, so a bitmap already held counts.
    		// For example, two-page mode with bitmap1 set and bitmap2 null gives errorCompleted
    		// true and completed false.
    		errorCompleted = (flipperSurface.getPage_bitmap1() == null || 
    				(flipperSurface.getPage_bitmap2() == null && !flipperSurface.isSinglePage()));
    		
    		if (flipperSurface.getPage_bitmap1() != null && 
    				(flipperSurface.isSinglePage() || flipperSurface.getPage_bitmap2() != null))
    		{
    			completed = true;
    		}
    	
        Timber.d("CheckImageBitmap Page_bitmap1: " + flipperSurface.getPage_bitmap1() + " Page_bitmap2: " + flipperSurface.getPage_bitmap2());
        
        // resizeImages is posted so it runs on the view's thread rather than this worker thread.
        flipperSurface.post(new Runnable() {

			@Override
			public void run() {
				flipperSurface.resizeImages();
			}
        });
        
        flipperSurface.postInvalidate();

	}

	public boolean isErrorCompleted() {
		return errorCompleted;
	}

	public boolean isCompleted() {
		return completed;
	}
	
}
