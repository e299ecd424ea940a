/*
 * Shows one page, or two pages side by side, from a Timone as a zoomable view, with page margins,
 * sharper patch bitmaps over the zoomed area, bookmarks and tappable geometries and enrichments.
 * The constructor looks up the pages and registers a receiver for their render-completed
 * broadcasts. Each such broadcast, and any draw that finds no usable page bitmap, goes through
 * checkImageBitmap to start a FlipperThreadBitmap. onLayout captures the surface size, and
 * resizeImages then fits the pages into it and maps geometries and enrichments onto the result.
 * Touches feed FlipperSurfaceListener, which edits scale and offsets through the setters. On
 * finger-up after a gesture, renderPatch creates a FlipperThreadPatch, and patches handed to the
 * two-argument patch setters fade in through the handler.
 */
package it.taldalor.flipper.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import it.taldalor.flipper.R;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.models.ArticleRaw;
import it.taldalor.flipper.models.Bookmark;
import it.taldalor.flipper.models.Favorite;
import it.taldalor.flipper.models.FlipperBookmark;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.geometry.Geometry;
import it.taldalor.flipper.models.geometry.GeometryElement;
import it.taldalor.utility.SQLiteTimoneHelper;

import java.util.LinkedList;
import java.util.Vector;

import timber.log.Timber;

/**
 * Per-surface state lives in instance fields, while the paints and the margin bitmaps are static
 * and therefore shared by every surface in the process.
 */
@SuppressWarnings("ConstantConditions")
public class FlipperSurface extends RelativeLayout {

    protected static final boolean DEBUG = false;

    private static final String TAG = "FlipperSurface";
    /**
     * At most one of each worker is referenced at a time; both are interrupted and dropped by
     * destroy, and the patch worker is also replaced by renderPatch.
     */
    private FlipperThreadBitmap flipperThreadBitmap;
    private FlipperThreadPatch flipperThreadPatch;

    /**
     * The page bitmaps are the base images decoded by getBitmap from the low-resolution path, and
     * the patch bitmaps are drawn on top of them; resetSurface recycles the patches.
     */
    private Bitmap page_bitmap1, page_bitmap2, patch_bitmap1, patch_bitmap2;
    /**
     * The page rects are destinations in unscaled view coordinates produced by getRect; the patch
     * rects come with their bitmaps and are drawn under the same scale and offset.
     */
    private Rect page_rect1, page_rect2, patch_rect1, patch_rect2;

    /**
     * Reused for every page-completed callback, but filled with fresh copies of the page rects
     * each time.
     */
    private Rect page_rects[] = new Rect[2];

    private int position;
    /**
     * Index of the first shown page in the Timone; the second page, geometries and enrichments use
     * realPosition + 1 or + 2.
     */
    private int realPosition;

    // ZOOM
    public static final float MIN_ZOOM = 1f, MAX_ZOOM = 5f;
    /**
     * Applied in onDraw: the scale pivots on the centre of page_rect_total, then the offsets
     * translate in scaled space.
     */
    private float offSetX = 0, offSetY = 0, scale = 1f;
    public static final float RENDER_LIMIT = 0;


    /**
     * Decoded lazily by the getters and released only by destroyImages.
     */
    private static Bitmap pageMarginLeft, pageMarginRight;

    /**
     * After each draw with loaded pages, canvas_clipbounds holds the visible area in page
     * coordinates, and each visible rect holds that area clipped to one page.
     */
    private Rect page_rect_total, canvas_clipbounds = new Rect(), visible_rect1 = new Rect(), visible_rect2 = new Rect();

    private ScaleGestureDetector detector;
    private GestureDetector doubleTapDetector;
    private FlipperSurfaceListener flipperGestureListener;

    private Timone timone;
    private Page page1, page2;

    private boolean hasBookmark, singlePage;
    /**
     * surface_rect is set once, on the first changed layout; the margin rects are set by
     * resizeImages.
     */
    private Rect surface_rect, margin_left_rect, margin_right_rect;

    private Vector<Enrichment> enrichmentsPage1, enrichmentsPage2;
    /**
     * debug_patch is passed to enrichment drawing; bitmap_paint filters scaled bitmaps.
     */
    private static Paint bitmap_paint, patch_paint, debug_points, debug_patch;

    private IFlipperSurfaceClickListener surfaceClickListener;
    private IFlipperSurfaceZoomListener surfaceZoomListener;
    private IFlipperSurfacePanListener surfacePanListener;
    private IFlipperSurfacePageRenderedListener surfacePageRenderedListener;

    private LinkedList<Geometry> geometries1 = null, geometries2 = null;

    /**
     * Set by resizeImages once the page rects exist; onDraw draws nothing until it is true and
     * clears it when the page bitmap is gone.
     */
    private boolean loadingCompleted;

    /**
     * While true, onTouchEvent ignores input and returns false.
     */
    private boolean animate;

    /**
     * Action names carry a page number, so only renders of this surface's pages arrive here; the
     * reload is posted to the view's queue instead of run inside onReceive.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Timber.e("Received SEND BOARDCAST Page: " + intent.getStringExtra("page"));

            post(new Runnable() {
                @Override
                public void run() {
                    checkImageBitmap();
                }
            });
        }
    };

    static {
        bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Blue is for debug points; green at alpha 50 stays translucent so highlighted patch areas
        // do not hide the page.
        debug_points = new Paint();
        debug_points.setColor(Color.BLUE);

        debug_patch = new Paint();
        debug_patch.setColor(Color.GREEN);
        debug_patch.setAlpha(50);

    }

    /**
     * Precondition: timone must hold a page at realPosition, and also at realPosition + 1 unless
     * singlePage. The receiver registered here must be balanced by onDetachedFromWindow.
     */
    public FlipperSurface(Context context, Timone timone, int position, int realPosition, boolean singlePage, IFlipperSurfaceClickListener surfaceClickListener) {
        super(context);

        flipperGestureListener = new FlipperSurfaceListener(this);
        detector = new ScaleGestureDetector(context, flipperGestureListener);
        doubleTapDetector = new GestureDetector(context, flipperGestureListener);
        // Turns off double-tap-and-drag scaling, so double taps reach only the GestureDetector.
        detector.setQuickScaleEnabled(false);

        this.timone = timone;
        this.realPosition = realPosition;
        this.singlePage = singlePage;
        this.position = position;

        this.surfaceClickListener = surfaceClickListener;

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // page2 stays null in single mode, and every later page2 access checks isSinglePage or a
        // null rect first.
        page1 = timone.getPage(this.realPosition);
        if (!isSinglePage())
            page2 = timone.getPage(this.realPosition + 1);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page1.getPgnum());

        if (!isSinglePage())
            intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page2.getPgnum());

        // The overload taking an export flag exists from API 33 (TIRAMISU); older releases only
        // have the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(broadcastReceiver, intentFilter);


        this.setBackgroundColor(Color.TRANSPARENT);

        // Starts the bitmap load at once; the render broadcast covers pages whose files are not
        // ready yet.
        checkImageBitmap();

        geometries1 = timone.getGeometries(realPosition + 1);
        if (!isSinglePage())
            geometries2 = timone.getGeometries(realPosition + 2);

        enrichmentsPage1 = timone.getPageEnrichments(realPosition + 1);
        if (!isSinglePage())
            enrichmentsPage2 = timone.getPageEnrichments(realPosition + 2);
    }


    /**
     * Returns to the unzoomed view: the patch paint is hidden, offsets go to 0 and scale to 1, the
     * running patch worker is interrupted, and both patches are recycled. Every pending handler
     * callback, fade-in steps included, is then removed before a redraw is requested.
     */
    public void resetSurface() {

        handler.post(hide);

        offSetX = 0;
        offSetY = 0;
        scale = 1;
        if (flipperThreadPatch != null)
            flipperThreadPatch.interrupt();
        if (patch_bitmap1 != null) {
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }
        if (patch_bitmap2 != null) {
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }

        patch_rect1 = patch_rect2 = null;
        handler.removeCallbacksAndMessages(null);
        postInvalidate();
    }

    /**
     * Shared static bitmap, decoded on the first call and decoded again after destroyImages has
     * recycled it.
     */
    public Bitmap getPageMarginLeft() {

        if (pageMarginLeft == null)
            pageMarginLeft = BitmapFactory.decodeResource(getResources(), R.drawable.background_page_sx);

        return pageMarginLeft;
    }

    public Bitmap getPageMarginRight() {
        if (pageMarginRight == null)
            pageMarginRight = BitmapFactory.decodeResource(getResources(), R.drawable.background_page_dx);

        return pageMarginRight;
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    /**
     * Both detectors see every event, so pinch and double tap are detected together. On ACTION_UP
     * after a scale or scroll, the flags are cleared and a patch is rendered for the new viewport.
     * Any exception is printed and the event is reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        try {

            if (!isAnimate()) {

                detector.onTouchEvent(ev);

                doubleTapDetector.onTouchEvent(ev);

                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (flipperGestureListener.isScaling() || flipperGestureListener.isScrolling()) {
                        flipperGestureListener.setScaling(false);
                        flipperGestureListener.setScrolling(false);
                        renderPatch();
                    }
                } // ACTION UP

                return true; // used for zoom
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false; // event not consumed
    }

    /**
     * Waits 50 ms before rendering a patch, letting pending scale and offset changes settle.
     */
    public void renderDelayed() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                renderPatch();
            }
        }, 50);
    }

    /**
     * Interrupts and replaces any running patch worker, so only the newest viewport is rendered.
     * Constructing the worker with this surface is the only step taken here.
     */
    public void renderPatch() {

        if (scale > 0) {
            if (flipperThreadPatch != null) {
                flipperThreadPatch.interrupt();
                flipperThreadPatch = null;
            }

            flipperThreadPatch = new FlipperThreadPatch(this);
        }
    }

    /**
     * Scale is applied before translate, so an offset counts in page units. At scale 2, offSetX 10
     * moves the content 20 screen pixels, and the clip bounds read next come back in page
     * coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (loadingCompleted) {
            canvas.scale(scale, scale, page_rect_total.centerX(), page_rect_total.centerY());
            canvas.translate(offSetX, offSetY);
            canvas.getClipBounds(canvas_clipbounds);

            if (page_bitmap1 != null && !page_bitmap1.isRecycled()) {
                canvas.drawBitmap(page_bitmap1, null, page_rect1, bitmap_paint);
                if (!singlePage && page_bitmap2 != null && !page_bitmap2.isRecycled()) {
                    canvas.drawBitmap(page_bitmap2, null, page_rect2, bitmap_paint);
                }
            } else {
                // A missing or recycled first page bitmap drops both page bitmaps and starts a
                // reload instead of drawing.
                page_bitmap1 = page_bitmap2 = null;
                loadingCompleted = false;
                checkImageBitmap();
            }

            // Draw Margin
            if (getPageMarginLeft() != null && margin_left_rect != null)
                canvas.drawBitmap(getPageMarginLeft(), null, margin_left_rect, bitmap_paint);
            if (getPageMarginRight() != null && margin_right_rect != null)
                canvas.drawBitmap(getPageMarginRight(), null, margin_right_rect, bitmap_paint);

            // Patches use the shared patch paint, whose alpha is animated by hide and fadeIn.
            if (patch_bitmap1 != null && patch_rect1 != null)
                canvas.drawBitmap(patch_bitmap1, null, patch_rect1, getPatchPaint());
            if (patch_bitmap2 != null && patch_rect2 != null)
                canvas.drawBitmap(patch_bitmap2, null, patch_rect2, getPatchPaint());

            FlipperSurfaceBookmark.draw(this, canvas);

            FlipperSurfaceEnrichment.draw(this, canvas, debug_patch);
        }// bitmap loaded

        // setIntersect leaves the rect unchanged when the areas do not meet, so an empty rect is
        // stored instead. Clip (250,0,750,700) against page (0,0,500,700) gives (250,0,500,700).
        if (visible_rect1 != null && canvas_clipbounds != null && page_rect1 != null)
            if (!visible_rect1.setIntersect(canvas_clipbounds, page_rect1))
                visible_rect1 = new Rect();

        if (visible_rect2 != null && canvas_clipbounds != null && page_rect2 != null) {
            if (!isSinglePage() && !visible_rect2.setIntersect(canvas_clipbounds, page_rect2)) {
                visible_rect2 = new Rect();
            }
        }

        // The first debug pass draws inside the zoom transform, and the second draws in screen
        // coordinates after restore.
        flipperGestureListener.debugDrawScaled(canvas);

        super.onDraw(canvas);
        canvas.restore();

        flipperGestureListener.debugDraw(canvas);
    }

    public boolean isHasBookmark() {
        return hasBookmark;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getOffSetX() {
        return offSetX;
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetX(float offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = offSetY;
    }

    /**
     * The surface counts as bookmarked if either of its pages is; the redraw updates the bookmark
     * drawn by FlipperSurfaceBookmark.
     */
    public void updateBookmark(Bookmark bookmark) {

        hasBookmark = FlipperBookmark.pageIsBookmark(bookmark, this.getRealPosition());

        if (!isSinglePage())
            hasBookmark = hasBookmark || FlipperBookmark.pageIsBookmark(bookmark, this.getRealPosition() + 1);


        invalidate();
    }

    /**
     * Only the first changed layout is used; later size changes keep the first surface_rect and do
     * not refit the pages.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (changed && surface_rect == null) { // dimensioni cambiate
            surface_rect = new Rect(l, t, r, b);
            resizeImages();
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Balances the registration made in the constructor.
     */
    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(broadcastReceiver);
        super.onDetachedFromWindow();
    }


    public Timone getTimone() {
        return timone;
    }

    /**
     * A worker that ended in error is discarded and replaced, while a running or successful one is
     * kept, so repeated calls never start a second worker.
     */
    private void checkImageBitmap() {

        if (flipperThreadBitmap != null && flipperThreadBitmap.isErrorCompleted()) {
            flipperThreadBitmap = null;
        }

        if (flipperThreadBitmap == null) {
            flipperThreadBitmap = new FlipperThreadBitmap(this);
        }
    }

    private Runnable hide = new Runnable() {
        @Override
        public void run() {
            getPatchPaint().setAlpha(0);
        }
    };

    /**
     * Each step adds 10 to alpha every 5 ms. From 0, alpha reaches 240 after 24 steps; at 240, 240
     * + 20 > 255, so it snaps to 255 and stops.
     */
    private Runnable fadeIn = new Runnable() {
        @Override
        public void run() {
            if (getPatchPaint().getAlpha() + 20 > 255) {
                getPatchPaint().setAlpha(255);
                handler.removeCallbacks(fadeIn);
            } else {
                getPatchPaint().setAlpha(getPatchPaint().getAlpha() + 10);
                handler.postDelayed(fadeIn, 5);
            }
            invalidate();
        }
    };

    /**
     * Bound to the looper of the thread that constructs the view, so posted runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * Needs surface_rect from onLayout. Single mode needs page bitmap 1, and double mode needs
     * both; until then the page rects stay unset and drawing waits. The listener receives copies
     * of the page rects with realPosition.
     */
    public void resizeImages() {

        if (surface_rect != null) {

            if (page_bitmap1 != null && isSinglePage()) { // single page: use page bitmap1

                page_rect1 = page_rect_total = (Rect) getRect(page_bitmap1, null, surface_rect);

                loadingCompleted = true;
                if(surfacePageRenderedListener != null){
                    page_rects[0] = new Rect(page_rect1);
                    page_rects[1] = new Rect(page_rect2);
                    surfacePageRenderedListener.onPageCompleted(page_rects, realPosition);
                }

            } else {
                if (page_bitmap1 != null && page_bitmap2 != null && !isSinglePage()) {
                    Rect[] rects = (Rect[]) getRect(page_bitmap1, page_bitmap2, surface_rect);
                    page_rect_total = rects[0];
                    page_rect1 = rects[1];
                    page_rect2 = rects[2];

                    loadingCompleted = true;

                    if (surfacePageRenderedListener != null) {
                        page_rects[0] = new Rect(page_rect1);
                        page_rects[1] = new Rect(page_rect2);
                        surfacePageRenderedListener.onPageCompleted(page_rects, realPosition);
                    }
                }
            }

            // Disegna margini pagine
            if (page_rect1 != null && drawMarginLeft())
                margin_left_rect = new Rect((int) (page_rect1.left - getFlipperMarginSize()), page_rect1.top, page_rect1.left, page_rect1.bottom);

            if (page_rect1 != null && drawMarginRight(realPosition))
                margin_right_rect = new Rect(page_rect1.right, page_rect1.top, (int) (page_rect1.right + getFlipperMarginSize()), page_rect1.bottom);
            else {
                if (drawMarginRight(realPosition + 1) && page_rect2 != null)
                    margin_right_rect = new Rect(page_rect2.right, page_rect2.top, (int) (page_rect2.right + getFlipperMarginSize()), page_rect2.bottom);
            }

        } //surface_rect not null

        // Runs even without a surface size; resizeGeometries returns early while page_rect_total
        // is unset.
        resizeGeometries();
        FlipperSurfaceEnrichment.resizeEnrichment(this);

    }// resizeImages

    public Vector<Enrichment> getEnrichmentsPage2() {
        return enrichmentsPage2;
    }

    public Vector<Enrichment> getEnrichmentsPage1() {
        return enrichmentsPage1;
    }

    /**
     * Geometry coordinates are fractions of page size. x 0.5 on a page 400 wide whose left edge is
     * at 40 gives real_x 240. Page 1 adds page_rect_total's origin, which getRect always makes
     * equal to page_rect1's.
     */
    private void resizeGeometries() {

        if (page_rect_total != null) {

            if (geometries1 != null && page_rect1 != null) {
                for (Geometry g : geometries1) {
                    g.setReal_height((int) (g.getHeight() * page_rect1.height()));
                    g.setReal_width((int) (g.getWidth() * page_rect1.width()));
                    g.setReal_x((int) (g.getX() * page_rect1.width()) + page_rect_total.left);
                    g.setReal_y((int) (g.getY() * page_rect1.height()) + page_rect_total.top);
                }
            }

            if (geometries2 != null && page_rect2 != null && page_rect1 != null) {
                for (Geometry g : geometries2) {
                    g.setReal_height((int) (g.getHeight() * page_rect2.height()));
                    g.setReal_width((int) (g.getWidth() * page_rect2.width()));
                    g.setReal_x((int) (g.getX() * page_rect2.width()) + page_rect2.left);
                    g.setReal_y((int) (g.getY() * page_rect2.height()) + page_rect2.top);
                }
            }

        }

    }

    /**
     * Odd indices get their margin on the left and even indices on the right.
     */
    private boolean drawMarginLeft() {
        return realPosition % 2 == 1;
    }

    private boolean drawMarginRight(int position) {
        return position % 2 == 0;
    }

    /**
     * Fits the bitmap, or two bitmaps laid side by side, into the surface minus one margin per
     * page, keeping the aspect ratio. new_width holds the fitted height and new_height the fitted
     * width. Example: a 1000x700 surface with 20 px margins, pages 400x600 each (800x600 in
     * total): 960/800*600 = 720 > 700, so the fit is bounded by height, giving width 933 and rect
     * (13,0,946,700). Halving yields (13,0,479,700) and (479,0,945,700). Returns a Rect for one
     * bitmap, or Rect[]{total, left, right} for two.
     */
    private Object getRect(Bitmap bitmap1, Bitmap bitmap2, Rect surface_rect) {

        double margin = (isSinglePage() ? 1 : 2) * getFlipperMarginSize();
        double left_margin_shift = (realPosition % 2 == 1) ? getFlipperMarginSize() : 0;

        double new_surface_width = surface_rect.width() - margin;
        double new_surface_hegith = surface_rect.height();

        double old_new_surface_height = bitmap1.getHeight();
        double old_new_surface_width = bitmap1.getWidth();

        if (bitmap2 != null)
            old_new_surface_width += bitmap2.getWidth();

        double new_width = (new_surface_width / old_new_surface_width) * old_new_surface_height;
        double new_height = new_surface_width;

        if (new_width > new_surface_hegith) {
            new_height = (new_surface_hegith / old_new_surface_height) * old_new_surface_width;
            new_width = new_surface_hegith;
        }

        double top_margin = (new_surface_hegith - new_width) / 2;
        double left_margin = (new_surface_width - new_height) / 2 + left_margin_shift;

        // single page in portrait: align the page to its binding side
        if (isSinglePage() && this.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            left_margin = ((drawMarginRight(realPosition)) ? 0 : left_margin);
            left_margin = ((drawMarginLeft()) ? (new_surface_width - new_height) + getFlipperMarginSize() : left_margin);
        }

        Timber.d("PAGE: " + page1.getPgnum() + " SURFACE - WIDTH: " + (int) new_surface_width + " HEIGHT: " + (int) new_surface_hegith + " NEW - WIDTH: " + (int) new_height + " HEIGHT: " + (int) new_width + " OLD - WIDTH: " + (int) old_new_surface_width + " HEIGHT: " + (int) old_new_surface_height);

        Rect rect = new Rect((int) left_margin, (int) top_margin, (int) left_margin + (int) new_height, (int) top_margin + (int) new_width);

        if (bitmap2 != null) {
            int rect_width = (int) (rect.width() / 2.0);

            Rect rect1 = new Rect(rect.left, rect.top, rect.left + rect_width, rect.top + rect.height());
            Rect rect2 = new Rect(rect.left + rect_width, rect.top, rect.left + (rect_width * 2), rect.top + rect.height());

            return new Rect[]{rect, rect1, rect2};

        } // 2 bitmap

        return rect;

    }

    /**
     * Decodes the page's low-resolution file only when bitmap1 is null and page is set; otherwise
     * it returns null. decodeFile also yields null for unreadable files. On OutOfMemoryError, a
     * redraw is requested and a new OutOfMemoryError is thrown to the caller.
     */
    public Bitmap getBitmap(Page page, Bitmap bitmap1) throws OutOfMemoryError {

        Bitmap bitmap = null;
        String pathToFile = null;

        if (bitmap1 == null && page != null) {
            pathToFile = page.getPathLow(timone.getPathFolderVersion(getContext()));
            Timber.e("PATH TEMP: " + pathToFile + " PAGE: " + page.getPgnum());
            try {
                bitmap = BitmapFactory.decodeFile(pathToFile);
            } catch (OutOfMemoryError outOfMemoryError) {
                postInvalidate();
                throw new OutOfMemoryError();
            }
        }

        Timber.e("PAGE BITMAP: " + bitmap1 + " PATH: " + pathToFile + " PAGE: " + page.getPgnum());

        return bitmap;
    }

    public int getPosition() {
        return position;
    }

    public int getRealPosition() {
        return realPosition;
    }

    public Rect getPage_rect_total() {
        return page_rect_total;
    }

    public Rect getVisible_rect1() {
        return visible_rect1;
    }

    public Rect getVisible_rect2() {
        return visible_rect2;
    }

    /**
     * An entry stays null when its visible rect has zero width or height, such as page 2 in single
     * mode or a page scrolled fully out of view.
     */
    public Rect[] getVisibleRects() {
        Rect visible_rect1 = getVisible_rect1();
        Rect visible_rect2 = getVisible_rect2();
        Rect[] rects = new Rect[2];

        if (visible_rect1.width() != 0 && visible_rect1.height() != 0)
            rects[0] = visible_rect1;

        if (visible_rect2.width() != 0 && visible_rect2.height() != 0)
            rects[1] = visible_rect2;

        return rects;
    }

    public Rect getPage_rect1() {
        return page_rect1;
    }

    public Rect getPage_rect2() {
        return page_rect2;
    }

    public Page getPage1() {
        return page1;
    }

    public Page getPage2() {
        return page2;
    }

    public String getPathPDF1() {
        return page1.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    /**
     * Only meaningful in double mode; page2 is null otherwise.
     */
    public String getPathPDF2() {
        return page2.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    /**
     * Plain setters: no rect change and no fade-in.
     */
    public void setPatch_bitmap1(Bitmap patch_bitmap1) {
        this.patch_bitmap1 = patch_bitmap1;
    }

    public void setPatch_bitmap2(Bitmap patch_bitmap2) {
        this.patch_bitmap2 = patch_bitmap2;
    }

    /**
     * A first patch triggers a fade: hide is posted before fadeIn on the same handler, so alpha
     * drops to 0 and then climbs. A null bitmap leaves the current patch and rect in place.
     */
    public void setPatch_bitmap1(Bitmap patch_bitmap1, Rect patch_rect1) {
        if (this.patch_bitmap1 == null) {
            hidePatch();
            handler.removeCallbacks(fadeIn);
            handler.post(fadeIn);
        }
        if (patch_bitmap1 != null) {
            this.patch_bitmap1 = patch_bitmap1;
            this.patch_rect1 = patch_rect1;
        }
    }

    /**
     * Starts no fade of its own; it shares the patch paint and so fades with patch 1.
     */
    public void setPatch_bitmap2(Bitmap patch_bitmap2, Rect patch_rect2) {
        if (patch_bitmap2 != null) {
            this.patch_bitmap2 = patch_bitmap2;
            this.patch_rect2 = patch_rect2;
        }
    }

    /**
     * Posted instead of run directly, so it stays ordered with pending fadeIn steps.
     */
    public void hidePatch() {
        handler.post(hide);
    }

    public Rect getCanvas_clipbounds() {
        return canvas_clipbounds;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public LinkedList<Geometry> getGeometries2() {
        return geometries2;
    }

    public LinkedList<Geometry> getGeometries1() {
        return geometries1;
    }

    /**
     * The enrichment's page string is parsed and reduced by 1 for getPage, and the URL comes from
     * its first item. If either lookup fails, the listener is still called with null for the value
     * that failed.
     */
    public void openEnrichment(Enrichment enrichment) {

        if (enrichment != null)

            if (surfaceClickListener != null) {
                String url = null;
                Page page = null;
                try {
                    page = timone.getPage(Integer.parseInt(enrichment.getPage()) - 1);
                    url = enrichment.getItem(0).getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                surfaceClickListener.onEnrichmentClicked(enrichment, url, page);
            }
    }

    /**
     * Jump geometries do nothing here. Others must be GeometryElement instances: their article id
     * loads an ArticleRaw from the Timone's SQLite file, which becomes a Favorite handed to the
     * listener.
     */
    public void openGeometry(Geometry geometry) {

        if (!geometry.isJump())
            if (surfaceClickListener != null) {
                String pageRef = String.valueOf(((GeometryElement) geometry).getArticleId());

                Page page = timone.getPage(geometry.getPage() - 1);

                ArticleRaw articleRaw = SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(getContext()), Integer.parseInt(pageRef));
                Favorite favorite = Favorite.parseFavorite(getContext(), timone, page, articleRaw);

                surfaceClickListener.onArticleClicked(favorite, timone, page);
            }
    }

    /**
     * Lazily created and shared by all surfaces; it starts at alpha 0, so a patch stays invisible
     * until fadeIn raises it.
     */
    public static Paint getPatchPaint() {
        if (patch_paint == null) {
            patch_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            patch_paint.setAlpha(0);
        }
        return patch_paint;
    }

    public static Paint getBitmap_paint() {
        if (bitmap_paint == null) {
            bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }
        return bitmap_paint;
    }

    public Bitmap getPage_bitmap2() {
        return page_bitmap2;
    }

    public Bitmap getPage_bitmap1() {
        return page_bitmap1;
    }

    public void setPage_bitmap1(Bitmap page_bitmap1) {
        this.page_bitmap1 = page_bitmap1;
    }

    public void setPage_bitmap2(Bitmap page_bitmap2) {
        this.page_bitmap2 = page_bitmap2;
    }

    public Bitmap getPatch_bitmap2() {
        return patch_bitmap2;
    }

    public Bitmap getPatch_bitmap1() {
        return patch_bitmap1;
    }

    /**
     * Interrupts and drops both workers only; bitmaps and the broadcast receiver are left alone.
     */
    public void destroy() {
        if (flipperThreadBitmap != null) {
            flipperThreadBitmap.interrupt();
            flipperThreadBitmap = null;
        }
        if (flipperThreadPatch != null) {
            flipperThreadPatch.interrupt();
            flipperThreadPatch = null;
        }
    }

    /**
     * Static, so it releases the margin bitmaps of every surface; the next getter call decodes
     * them again.
     */
    public static void destroyImages() {

        if (pageMarginLeft != null) {
            pageMarginLeft.recycle();
            pageMarginLeft = null;
        }

        if (pageMarginRight != null) {
            pageMarginRight.recycle();
            pageMarginRight = null;
        }

    }

    /**
     * getDimension returns the resource already converted to pixels for the current display.
     */
    private float getFlipperMarginSize() {
        return (this.getContext().getResources().getDimension(R.dimen.image_left_margin_width));
    }


    public void setFlipperSurfaceClickListener(IFlipperSurfaceClickListener surfaceClickListener) {
        this.surfaceClickListener = surfaceClickListener;
    }

    public IFlipperSurfaceClickListener getFlipperSurfaceClickListener() {
        return surfaceClickListener;
    }

    /**
     * The zoom and pan listeners are only stored and exposed here; nothing in this view invokes
     * them.
     */
    public void setFlipperSurfaceZoomListener(IFlipperSurfaceZoomListener surfaceZoomListener) {
        this.surfaceZoomListener = surfaceZoomListener;
    }

    public IFlipperSurfaceZoomListener getFlipperSurfaceZoomListener() {
        return surfaceZoomListener;
    }

    public void setFlipperSurfacePanListener(IFlipperSurfacePanListener surfacePanListener) {
        this.surfacePanListener = surfacePanListener;
    }

    public IFlipperSurfacePanListener getFlipperSurfacePanListener() {
        return surfacePanListener;
    }


    public IFlipperSurfacePageRenderedListener getFlipperSurfacePageRenderedListener() {
        return surfacePageRenderedListener;
    }

    public void setFlipperSurfacePageRenderedListener(IFlipperSurfacePageRenderedListener surfacePageRenderedListener) {
        this.surfacePageRenderedListener = surfacePageRenderedListener;
    }




}
