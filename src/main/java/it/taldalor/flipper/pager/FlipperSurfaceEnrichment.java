/*
 * Positions and draws the icons for a surface's enrichments. resizeEnrichment turns each
 * enrichment's fractional geometry into pixels against the page rectangles and stores a fixed-size
 * icon box and a clickable area on it. draw then paints a type-specific icon into each stored box.
 * resizeEnrichment must run after the page rectangles exist and before draw, or draw uses whatever
 * box was stored earlier. The three icon bitmaps are decoded lazily and cached in static fields
 * shared by all surfaces.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.enrichments.Enrichment;

public class FlipperSurfaceEnrichment {
    private static Bitmap enrichment_link_bitmap;
    private static Bitmap enrichment_gallery_bitmap;
    private static Bitmap enrichment_video_bitmap;


    private static Bitmap getEnrichment_link_bitmap(FlipperSurface flipperSurface) {
        if (enrichment_link_bitmap == null) {
            enrichment_link_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.flipper_enrichment_link);
        }
        return enrichment_link_bitmap;
    }

    private static Bitmap getEnrichment_gallery_bitmap(FlipperSurface flipperSurface) {
        if (enrichment_gallery_bitmap == null) {
            enrichment_gallery_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.flipper_enrichment_gallery);
        }
        return enrichment_gallery_bitmap;
    }

    private static Bitmap getEnrichment_video_bitmap(FlipperSurface flipperSurface) {
        if (enrichment_video_bitmap == null) {
            enrichment_video_bitmap = BitmapFactory.decodeResource(flipperSurface.getResources(), R.drawable.flipper_enrichment_video);
        }
        return enrichment_video_bitmap;
    }

    /**
     * Type names are matched exactly and case-sensitively. Any other type returns null, and
     * drawEnrichment then skips it.
     */
    public static Bitmap getBitmap(FlipperSurface flipperSurface, Enrichment e) {

        if (e.getType_name().equals("GALLERY"))
            return getEnrichment_gallery_bitmap(flipperSurface);
        else if (e.getType_name().equals("LINK"))
            return getEnrichment_link_bitmap(flipperSurface);
        else if (e.getType_name().equals("VIDEO"))
            return getEnrichment_video_bitmap(flipperSurface);
        else
            return null;
    }
    
    /**
     * Page 1 enrichments are drawn before page 2 enrichments; a null list is skipped.
     */
    public static void draw(FlipperSurface flipperSurface, Canvas c, Paint p) {
        if (flipperSurface.getEnrichmentsPage1() != null) {
            for (Enrichment e : flipperSurface.getEnrichmentsPage1()) {
                drawEnrichment(c, e, flipperSurface);
            }
        }
        if (flipperSurface.getEnrichmentsPage2() != null) {
            for (Enrichment e : flipperSurface.getEnrichmentsPage2()) {
                drawEnrichment(c, e, flipperSurface);
            }
        }

    }
    
    
    private static void drawEnrichment(Canvas c, Enrichment e, FlipperSurface flipperSurface) {
        // The box comes from the icon fields that resizeEnrichment stored.
        Rect rectIcon = new Rect(e.getIcon_left(), e.getIcon_top(), e.getIcon_right(), e.getIcon_bottom());
        Bitmap iconToDraw = FlipperSurfaceEnrichment.getBitmap(flipperSurface, e);
        if (iconToDraw != null) {
            c.drawBitmap(iconToDraw, null,                 // src
                    rectIcon,
                    FlipperSurface.getBitmap_paint());
        }
    }
    
    
    /**
     * Does nothing until the surface has its total page rectangle.
     */
    public static void resizeEnrichment(FlipperSurface flipperSurface) {
        if (flipperSurface.getPage_rect_total() != null) {
            int enrichment_size = (int) flipperSurface.getResources().getDimension(R.dimen.enrichment);
            int enrichment_area = (int) flipperSurface.getResources().getDimension(R.dimen.enrichment_area);

            Rect page_rect = flipperSurface.getPage_rect1();
            Rect page_rect2 = flipperSurface.getPage_rect2();
            Rect page_rect_total = flipperSurface.getPage_rect_total();
            if (flipperSurface.getEnrichmentsPage1() != null && page_rect != null) {
                for (Enrichment e : flipperSurface.getEnrichmentsPage1()) {
                    // Fractions scale by the first page's size and are offset by the total
                    // rectangle. Example: y 0.5, page height 800, total top 20 gives real_y 420;
                    // the int cast truncates.
                    e.setReal_height((int) (e.getHeight() * page_rect.height()));
                    e.setReal_width((int) (e.getWidth() * page_rect.width()));
                    e.setReal_x((int) (e.getX() * page_rect.width()) + page_rect_total.left);
                    e.setReal_y((int) (e.getY() * page_rect.height()) + page_rect_total.top);


                    // Centers the fixed-size icon on the enrichment. Example: real width 200, icon
                    // 48 gives dw 76, so the icon spans left+76 to left+124. If the enrichment is
                    // smaller than the icon, dw is negative and the icon overhangs both sides
                    // equally.
                    int dw = (e.getReal_width() - enrichment_size) / 2;
                    int dh = (e.getReal_height() - enrichment_size) / 2;
                    int l = e.getLeft() + dw;
                    int t = e.getTop() + dh;
                    int r = l + enrichment_size;
                    int b = t + enrichment_size;
                    e.setIcon_left(l);
                    e.setIcon_top(t);
                    e.setIcon_right(r);
                    e.setIcon_bottom(b);

                    // Every enrichment gets the same clickable area value from resources.
                    e.setClickable_area(enrichment_area);
                }
            }

            // Page 2 is laid out only when both page rectangles exist. Here fractions scale by the
            // second page's size and offset from its own left and top.
            if (flipperSurface.getEnrichmentsPage2() != null && page_rect2 != null && page_rect != null) {
                for (Enrichment e : flipperSurface.getEnrichmentsPage2()) {
                    e.setReal_height((int) (e.getHeight() * page_rect2.height()));
                    e.setReal_width((int) (e.getWidth() * page_rect2.width()));
                    e.setReal_x((int) (e.getX() * page_rect2.width()) + page_rect2.left);
                    e.setReal_y((int) (e.getY() * page_rect2.height()) + page_rect2.top);


                    // Same centering as for page 1, using the page 2 real size.
                    int dw = (e.getReal_width() - enrichment_size) / 2;
                    int dh = (e.getReal_height() - enrichment_size) / 2;
                    int l = e.getLeft() + dw;
                    int t = e.getTop() + dh;
                    int r = l + enrichment_size;
                    int b = t + enrichment_size;
                    e.setIcon_left(l);
                    e.setIcon_top(t);
                    e.setIcon_right(r);
                    e.setIcon_bottom(b);

                    e.setClickable_area(enrichment_area);
                }
            }

        }
    }

}
