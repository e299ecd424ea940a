/*
 * Draws a bookmark image at the top right of a surface's first page, only when the surface reports
 * a bookmark. The bitmap is decoded once into a static field shared by every surface. Its
 * rectangle is recomputed from dimension resources on each draw.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import it.taldalor.flipper.R;

public class FlipperSurfaceBookmark {
	private Rect bookmark_rect;
	private static Bitmap bookmark_bitmap;
	
    /**
     * Example: page right 1000, width 40, margin 10 gives left 950 and right 990. The top matches
     * the page top and the bottom is top plus height.
     */
    private static Rect getBookmark_rect(FlipperSurface flipperSurface, Rect page_rect) {
        int bookmark_height = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_height);
        int bookmark_width = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_width);
        int bookmark_margin = (int) flipperSurface.getResources().getDimension(R.dimen.bookmark_margin);
        
        return new Rect(page_rect.right - bookmark_width - bookmark_margin, 
        		page_rect.top, 
        		page_rect.right - bookmark_margin, 
        		page_rect.top + bookmark_height);
        
    }
    
    private static Bitmap getBookmarkBitmap(FlipperSurface flipperSurface) {
        // Decoded lazily on first use and then reused for all surfaces.
        if (bookmark_bitmap == null) {
            bookmark_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.bookmark_pg);
        }
        return bookmark_bitmap;
    }



    public static void draw(FlipperSurface flipperSurface, Canvas c) {

        if (!flipperSurface.isHasBookmark())
            return;

        // Nothing is drawn until the surface's page rectangles exist. On a two-page spread the
        // image sits on the first page.
        if (flipperSurface.getPage_rect_total() != null) {
            Rect page_rect = flipperSurface.getPage_rect1();

            c.drawBitmap(getBookmarkBitmap(flipperSurface), null,
                    getBookmark_rect(flipperSurface, page_rect),                
                    FlipperSurface.getBitmap_paint());
        }
    }

}
