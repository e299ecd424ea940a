/*
 * Renders the zoomed bitmap patches for the one or two visible pages of a FlipperSurface on a
 * background thread that starts itself from its constructor. run reads the page rects, visible
 * rects and scale from the surface, moves each visible rect into page-local coordinates, asks
 * PDFUtility.getPatch for a bitmap, then shifts the rect back and hands bitmap and rect to the
 * surface. On OutOfMemoryError it recycles the surface's current patch, asks for a redraw, runs
 * the GC, waits 100 ms and retries. An interrupt stops the loops, and a thread still flagged as
 * interrupted at the end publishes nothing.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import it.taldalor.utility.PDFUtility;

public class FlipperThreadPatch extends Thread implements Runnable {

   private static final String TAG = "FlipperThreadBitmap";

   private FlipperSurface flipperSurface;
   private boolean completed = false;
   private boolean errorCompleted = false;

   //Costruttore
   public FlipperThreadPatch(FlipperSurface flipperSurface) {
      this.flipperSurface = flipperSurface;
      // The thread runs as soon as it is constructed, so callers must not call start() again,
      // which would throw IllegalThreadStateException.
      start();
   }

   @Override
   public void run() {
      try {
         Rect visible_rect1 = flipperSurface.getVisible_rect1();
         Bitmap patch1 = null;
         boolean enable = true;
         Rect p1 = new Rect(flipperSurface.getPage_rect1());
         Rect v1 = new Rect(visible_rect1);
         int step = 0;
         // The page rect is moved to the origin so the patch is computed in the page's own
         // coordinate space.
         p1.offsetTo(0, 0);
         // Converts the visible rect into the same page-local space, e.g. total left 100, top 50
         // turns a visible rect at (150, 80) into (50, 30).
         v1.offset(-flipperSurface.getPage_rect_total().left, -flipperSurface.getPage_rect_total().top);
         while (patch1 == null && enable && !Thread.currentThread().isInterrupted()) {
            try {
               if (Thread.currentThread().isInterrupted()) {
                  throw new InterruptedException();
               }
               Log.e(TAG, "TRY GET PATCH 1: " + step);
               patch1 = PDFUtility.getPatch(flipperSurface.getPage1(), flipperSurface.getPathPDF1(), p1, v1, flipperSurface.getScale());
               // Any normal return ends the loop, so a null result from getPatch is not retried;
               // only an OutOfMemoryError sets enable back to true.
               enable = false;
               step++;
               // Restores surface coordinates for setPatch_bitmap1 below; this runs only after a
               // successful call, so a retry reuses the still page-local rect.
               v1.offset(flipperSurface.getPage_rect_total().left, flipperSurface.getPage_rect_total().top);
               Log.e(TAG, "TRY GET PATCH 1: BITMAP - " + patch1);
            } catch (OutOfMemoryError ooe) {
               // Frees the surface's previous patch to make room in memory before the retry.
               if (flipperSurface.getPatch_bitmap1() != null) {
                  flipperSurface.getPatch_bitmap1().recycle();
               }
               flipperSurface.setPatch_bitmap1(null);
               flipperSurface.postInvalidate();
               System.gc();
               try {
                  Thread.sleep(100);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
               enable = true;
            } catch (InterruptedException e) {
               e.printStackTrace();
               break;
            }
         }

         Bitmap patch2 = null;
         Rect v2 = null;
         if (!flipperSurface.isSinglePage()) {
            Rect visible_rect2 = flipperSurface.getVisible_rect2();
            Rect p2 = new Rect(flipperSurface.getPage_rect2());
            v2 = new Rect(visible_rect2);
            enable = true;
            p2.offsetTo(0, 0);
            // The second page sits right of the first, so page1's width is subtracted as well,
            // e.g. total left 100, page1 width 400 moves a visible left of 600 to 100.
            v2.offset(-flipperSurface.getPage_rect_total().left - flipperSurface.getPage_rect1().width(), -flipperSurface.getPage_rect_total().top);
            step = 0;
            while (patch2 == null && enable && !Thread.currentThread().isInterrupted()) {
               try {
                  if (Thread.currentThread().isInterrupted()) {
                     throw new InterruptedException();
                  }
                  Log.e(TAG, "TRY GET PATCH 2: " + step);
                  patch2 = PDFUtility.getPatch(flipperSurface.getPage2(), flipperSurface.getPathPDF2(), p2, v2, flipperSurface.getScale());
                  enable = false;
                  v2.offset(flipperSurface.getPage_rect_total().left + flipperSurface.getPage_rect1().width(), flipperSurface.getPage_rect_total().top);
                  Log.e(TAG, "TRY GET PATCH 2: BITMAP - " + patch2);
               } catch (OutOfMemoryError ooe) {
                  if (flipperSurface.getPatch_bitmap2() != null) {
                     flipperSurface.getPatch_bitmap2().recycle();
                  }
                  flipperSurface.setPatch_bitmap2(null);
                  flipperSurface.postInvalidate();
                  System.gc();
                  try {
                     Thread.sleep(100);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  enable = true;
               } catch (InterruptedException e) {
                  break;
               }
               // Counts every attempt, retries included, for the log line only.
               step++;
            }
         }
         // An interrupted render leaves the surface's patches untouched.
         if (!Thread.currentThread().isInterrupted()) {
            flipperSurface.setPatch_bitmap1(patch1, v1);
            if (!flipperSurface.isSinglePage()) {
               flipperSurface.setPatch_bitmap2(patch2, v2);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public boolean isErrorCompleted() {
      return errorCompleted;
   }

   public boolean isCompleted() {
      return completed;
   }

}
