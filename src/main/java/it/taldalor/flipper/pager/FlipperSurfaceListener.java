/*
 * Turns touch gestures on a FlipperSurface into page actions: single taps open the first
 * enrichment or geometry under the finger, double taps switch between scale 1 and an animated 2.5
 * zoom, and scrolls and pinches move the surface offset while keeping the page inside its bounds.
 * The constructor also installs a raw touch listener that reports a pan when a finger lifts at an
 * unchanged zoomed scale outside a pinch. The scaling flag, currentScale and currentScaleZoomed
 * are shared between that listener and the scale callbacks. Animations run on new background
 * threads that write offset and scale on the surface in 20 ms steps.
 */
package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.geometry.Geometry;

import java.util.Vector;

import timber.log.Timber;

public class FlipperSurfaceListener implements ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	// log
	private static final String TAG = "FlipperGestureListener";

	/**
	 * True from onScaleBegin to onScaleEnd; the touch listener reads it so a lift during a pinch
	 * is not reported as a pan.
	 */
	private boolean scaling = false;
	/**
	 * Set by onScroll and cleared here only through setScrolling.
	 */
	private boolean scrolling = false;

	private FlipperSurface flipperSurface;
	/**
	 * Scale at the start of a pinch, compared in onScaleEnd to decide zoomedIn; reset to 1 when a
	 * double tap zooms out.
	 */
	private float currentScale = 1.0f;
	/**
	 * Scale recorded on ACTION_DOWN while zoomed above 1; if the scale still equals it on
	 * ACTION_UP, the gesture was a pan rather than a zoom.
	 */
	private float currentScaleZoomed = 0.0f;

	// Vector utilizzato per debugging - inutile in release
	private Vector<Point> debug_points = new Vector<Point>();
	private Vector<Rect> debug_rect = new Vector<Rect>();
	private Point debug_point = new Point();

	// Utilizzati per debug
	private static Paint gesture_paint_hollow_red;
	private static Paint gesture_paint_red;
	private static Paint gesture_paint_black;
	private static Paint gesture_paint_text;

	// inizializzo il layer di disegno vettoriale
	static {
		gesture_paint_hollow_red = new Paint();
		gesture_paint_hollow_red.setColor(Color.RED);
		gesture_paint_hollow_red.setStrokeWidth(10);
		gesture_paint_hollow_red.setStyle(Paint.Style.STROKE);
		gesture_paint_red = new Paint();
		gesture_paint_red.setColor(Color.RED);
		gesture_paint_red.setStyle(Paint.Style.FILL_AND_STROKE);
		gesture_paint_red.setTextSize(50);

		gesture_paint_black = new Paint();
		gesture_paint_black.setStrokeWidth(4);
		gesture_paint_black.setColor(Color.BLACK);
		gesture_paint_black.setStyle(Paint.Style.STROKE);
		gesture_paint_black.setTextSize(50);

		gesture_paint_text = new Paint();
		gesture_paint_text.setColor(Color.WHITE);
		gesture_paint_text.setStyle(Paint.Style.FILL);
		gesture_paint_text.setTextSize(50);
	}

	public FlipperSurfaceListener(final FlipperSurface flipperSurface) {
		this.flipperSurface = flipperSurface;
		// Returning false leaves the event unconsumed, so the surface's own onTouchEvent still
		// runs after this listener.
		flipperSurface.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (flipperSurface.getScale() > 1) {
						currentScaleZoomed = flipperSurface.getScale();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: down at scale 2.0, drag, up at 2.0 with no pinch gives onPan with
					// the visible rects; down at 2.0, pinch to 3.0, up gives no pan because 3.0
					// differs from 2.0.
					if (flipperSurface.getScale() == currentScaleZoomed
							&& flipperSurface.getScale() > 1 && !scaling) {
						if (flipperSurface.getFlipperSurfacePanListener() != null) {
							Rect[] visibleRects = flipperSurface.getVisibleRects();
							flipperSurface.getFlipperSurfacePanListener().onPan(
									visibleRects);
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		// Hit tests use page coordinates. Enrichments take priority over geometries, page 1 is
		// checked before page 2, and the first match wins.
		Point point = this.getRealCoord(e.getX(), e.getY());
		
		Enrichment clickedEnrichment = checkEnrichment(point.x, point.y);
		
		if (clickedEnrichment != null)
		{
			flipperSurface.openEnrichment(clickedEnrichment);
			return true;
		}
		
		Geometry clickedGeometry = checkGeometrie(point.x, point.y);
		
		if (clickedGeometry != null)
		{
			flipperSurface.openGeometry(clickedGeometry);
			return true;
		}
		return false;
	}

	/**
	 * Linear search that skips null lists and returns the first enrichment whose checkClick
	 * accepts the point, or null.
	 */
	private Enrichment checkEnrichment(int px, int py) {

		if (flipperSurface.getEnrichmentsPage1() != null) {
			for (Enrichment i : flipperSurface.getEnrichmentsPage1()) {
				if (i.checkClick(px, py)) {
					return i;
				}
			}
		}

		if (flipperSurface.getEnrichmentsPage2() != null) {
			for (Enrichment i : flipperSurface.getEnrichmentsPage2()) {
				if (i.checkClick(px, py)) {
					return i;
				}
			}
		}

		return null;
	}

	/**
	 * Same search as checkEnrichment, over the two geometry lists.
	 */
	private Geometry checkGeometrie(int px, int py) {
		
		if (flipperSurface.getGeometries1() != null) {
			for (Geometry i : flipperSurface.getGeometries1()) {
				if (i.checkClick(px, py)) {
					return i;
				}
			}
		}

		if (flipperSurface.getGeometries2() != null) {
			for (Geometry i : flipperSurface.getGeometries2()) {
				if (i.checkClick(px, py)) {
					return i;
				}
			}
		}

		return null;
	}

	/**
	 * Page coordinate = clip-bounds origin + screen coordinate / scale. Example: clip left 100,
	 * scale 2, tap x 300 gives 100 + 150 = 250. The int cast truncates toward zero.
	 */
	private Point getRealCoord(float px, float py) {

		Rect canvas_clipbounds = flipperSurface
				.getCanvas_clipbounds();

		float px_calc = px;
		float py_calc = py;

		float x_calc = canvas_clipbounds.left + px_calc
				/ flipperSurface.getScale();
		float y_calc = canvas_clipbounds.top + py_calc
				/ flipperSurface.getScale();

		return new Point((int) (x_calc), (int) (y_calc));

	}
 
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Exactly 1 zooms in toward the tap point. Any scale above 1 resets the surface.
		if (flipperSurface.getScale() == 1) {

			// The zoom animation runs on its own thread, so the zoom listener is notified before
			// it finishes.
			animateAndScaleTo(getRealCoord(e.getX(), e.getY()), 2.5f);
			if (flipperSurface.getFlipperSurfaceZoomListener() != null) {
				flipperSurface.getFlipperSurfaceZoomListener().onOpenZoom();
			}
		} else if (flipperSurface.getScale() > 1) {
			flipperSurface.resetSurface();
			currentScale = 1;
			// The Runnable runs 250 ms later on the view's UI thread.
			flipperSurface.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					flipperSurface.renderPatch();
				}
			}, 250);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolling = true;
		// GestureDetector's distance is the previous minus the current screen position. Dividing
		// by scale turns it into page units. Example: dragging 40 px left at scale 2 gives
		// distanceX 40 and end_x 20, so the offset drops by 20.
		float end_x = (float) distanceX / flipperSurface.getScale();
		float end_y = (float) distanceY / flipperSurface.getScale();

		boundsGoto(flipperSurface.getOffSetX() - end_x,
				flipperSurface.getOffSetY() - end_y, end_x, end_y);

		return true;
	}

	private void boundsGoto(float precise_x, float precise_y,
							float precistion_delta_x, float precision_delta_y) {
		try {
			// Any exception, such as a null rect, is swallowed, so the offset stays unchanged.
			Rect canvas_clipbounds = flipperSurface
					.getCanvas_clipbounds();

			Rect page_rect_total = flipperSurface.getPage_rect_total();

			// lx e ly servono per capire se andare entro i bounds della
			// pagina...

			int lx = (int) ((page_rect_total.left - canvas_clipbounds.left) - precistion_delta_x);
			int rx = (int) ((page_rect_total.right - canvas_clipbounds.right) - precistion_delta_x);
			int ly = (int) ((page_rect_total.top - canvas_clipbounds.top) - precision_delta_y);
			int ry = (int) ((page_rect_total.bottom - canvas_clipbounds.bottom) - precision_delta_y);

			// lx, rx, ly, ry are gaps between the page edges and the clip edges after the delta.
			// An axis freezes when the page's left or top edge, less the page rect's own left or
			// top, reaches the clip edge, or when its right or bottom edge plus that margin passes
			// the clip's. It does not freeze when the delta's sign points back inside.
			boolean x_can_move = true;
			boolean y_can_move = true;

			// queste variabili servono per mantenere un minimo rimasto nella
			// pagina

			int min_remain_lx = page_rect_total.left;
			int min_remain_ly = page_rect_total.top;

			// lx,ry,rx,ty -- punti che distano dal lato del canvas
			// ossia di fatto sono gli estremi della pagina

			/*
			 * 
			 * ...- p Sx - ... 1 ...
			 * 
			 * ...- p Sy - ... 2 ...
			 * 
			 * ...- p Dx - ... 3
			 * 
			 * ...- p Dy - ... 4
			 */

			// (1)

			if ((lx - min_remain_lx) >= 0 && !(precistion_delta_x > 0)) {
				x_can_move = false;
			}

			// (3)

			if ((rx + min_remain_lx) <= 0 && !(precistion_delta_x < 0)) {
				x_can_move = false;
			}

			// (2)

			if ((ly - min_remain_ly) >= 0 && !(precision_delta_y > 0)) {
				y_can_move = false;
			}

			// (4)

			if ((ry + min_remain_ly) <= 0 && !(precision_delta_y < 0)) {
				y_can_move = false;
			}

			// Each axis is applied on its own, so a diagonal drag still slides along a blocked
			// edge. When both axes are blocked, nothing changes.
			if (x_can_move && y_can_move) {
				flipperSurface.setOffSetX((precise_x));
				flipperSurface.setOffSetY((precise_y));
			} else if (x_can_move) {
				flipperSurface.setOffSetX((precise_x));
			} else if (y_can_move) {
				flipperSurface.setOffSetY((precise_y));
			}
		} catch (Exception e) {
		}

	}

	public void debugDrawScaled(Canvas canvas) {
		
		// The canvas is ignored; postInvalidate only requests a redraw and may be called from any
		// thread.
		flipperSurface.postInvalidate();
		
	}

	public void debugDraw(Canvas canvas) {
		
		flipperSurface.postInvalidate();

	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	// Disegna il testo con il contorno nero
	private void drawText(Canvas canvas, String text, int px, int py) {

		// The text is drawn twice at the same point: first the black stroke of width 4 as an
		// outline, then the white fill over it. Reversing the order would hide the fill.
		int x = px;
		int y = py;

		canvas.drawText(text, (float) x, (float) y, gesture_paint_black);
		canvas.drawText(text, (float) x, (float) y, gesture_paint_text);

	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Il sistema di zoom e' simile a quello scroll
	 * 
	 * 
	 */

	@Override
	public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
		// Captured before setScale so the shift below can use the old scale. The new scale is
		// clamped to the range 1 to 5.
		float scale_prev = flipperSurface.getScale();
		float value = flipperSurface.getScale()
				* scaleGestureDetector.getScaleFactor();
		// Don't let the object get too small or too large.
		flipperSurface
				.setScale(Math.min(Math.max(value, 1f), 5f));
		// Computed after setScale, so the focus is converted with the new scale.
		Point focus = getRealCoord(scaleGestureDetector.getFocusX(),
				scaleGestureDetector.getFocusY());
		
		Rect page_rect = flipperSurface.getPage_rect_total();

		// Distance of the focus from the page centre, including the current offset. The dx formula
		// reduces to D * (1 - value / scale_prev). Example: D 100, scale_prev 2, value 2.2 gives
		// 100 - 110 = -10.
		float Distanceu1 = focus.x + flipperSurface.getOffSetX()
				- page_rect.centerX();
		float Distancex1 = focus.y + flipperSurface.getOffSetY()
				- page_rect.centerY();
		float dx = Distanceu1 - (Distanceu1 / (page_rect.width() * scale_prev) * (page_rect
				.width() * value));
		float dy = Distancex1 - (Distancex1 / (page_rect.height() * scale_prev) * (page_rect
				.height() * value));

		// Passing dx and dy as deltas subjects the zoom shift to the same edge checks as
		// scrolling.
		boundsGoto(flipperSurface.getOffSetX() + (dx),
				flipperSurface.getOffSetY() + (dy), (dx),
				(dy));

		flipperSurface.postInvalidate();

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector arg0) {
		// Returning true tells ScaleGestureDetector to keep delivering this gesture.
		scaling = true;
		if (flipperSurface != null){
			currentScale = flipperSurface.getScale();
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector arg0) {
		scaling = false;
		try {
			if (flipperSurface != null && flipperSurface.getFlipperSurfaceZoomListener() != null) {
				Rect[] visibleRects = flipperSurface.getVisibleRects();
				// zoomedIn is true only when the final scale is strictly larger than at
				// onScaleBegin.
				boolean zoomedIn = flipperSurface.getScale() > currentScale ? true : false;
				flipperSurface.getFlipperSurfaceZoomListener()
						.onZoomEnd(visibleRects, zoomedIn);
			}
			// Runs only if the zoom listener call does not throw; exceptions are printed and the
			// snap-back is skipped.
			returnToBounds();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void returnToBounds() {
		
		Rect canvas_clipbounds = flipperSurface.getCanvas_clipbounds();

		Rect page_rect_total = flipperSurface.getPage_rect_total();

		// These are the same edge gaps as in boundsGoto, but without a movement delta.
		int lx = (int) ((page_rect_total.left - canvas_clipbounds.left));
		int rx = (int) ((page_rect_total.right - canvas_clipbounds.right));
		int ly = (int) ((page_rect_total.top - canvas_clipbounds.top));
		int ry = (int) ((page_rect_total.bottom - canvas_clipbounds.bottom));

		boolean x_to_left = true;
		boolean x_to_right = true;
		boolean y_to_top = true;
		boolean y_to_bottom = true;

		int min_remain_lx = page_rect_total.left;
		int min_remain_ly = page_rect_total.top;

		// lx,ry,rx,ty -- punti che distano dal lato del canvas
		// ossia di fatto sono gli estremi della pagina

		/*
		 * 
		 * ...- p Sx - ... 1 ...
		 * 
		 * ...- p Sy - ... 2 ...
		 * 
		 * ...- p Dx - ... 3
		 * 
		 * ...- p Dy - ... 4
		 */

		// (1)

		if ((lx - min_remain_lx) >= 0) {
			x_to_left = false;
		}

		// (3)

		if ((rx + min_remain_lx) <= 0) {
			x_to_right = false;
		}

		// (2)

		if ((ly - min_remain_ly) >= 0) {
			y_to_top = false;
		}

		// (4)

		if ((ry + min_remain_ly) <= 0) {
			y_to_bottom = false;
		}

		float x_goal = (float) flipperSurface.getOffSetX();
		float y_goal = (float) flipperSurface.getOffSetY();

		Rect myPageRectTotal = flipperSurface.getPage_rect_total();

		// Half of the page width that is not visible at the current scale. Example: width 1000 at
		// scale 2 gives (1000 - 500) / 2 = 250. A violated left edge targets +250 and a violated
		// right edge targets -250. If both are violated, the right edge wins because it is
		// assigned later. Vertically, bottom wins over top the same way.
		float half_rect_out = ((float)myPageRectTotal.width() - ((((float)myPageRectTotal.width()) / flipperSurface
				.getScale())))
				/ 2f;

		float half_rect_out_y = ((float)myPageRectTotal.height() - ((((float)myPageRectTotal
				.height()) / flipperSurface.getScale())))
				/ 2f;

		if (x_to_left == false)
			x_goal = half_rect_out;

		if (x_to_right == false)
			x_goal = -half_rect_out;

		if (y_to_top == false)
			y_goal = (half_rect_out_y);

		if (y_to_bottom == false)
			y_goal = (-half_rect_out_y);

		Timber.e("AnimateTo: " + x_goal + " - " + y_goal);
		
		// Animates only when at least one edge is out of bounds. Passing true makes animateTo call
		// renderDelayed when it finishes.
		if (!x_to_left || !y_to_bottom || !y_to_top || !x_to_right) {
			animateTo(x_goal, y_goal, true);
		} 
		

	}

	// PRIVATE
	// Animo la trasformazione

	private void animateAndScaleTo(final Point p, final float resulting_scale) {

		// Ten steps about 20 ms apart. The scale step is one tenth of the gap measured once at the
		// start. Example: 1 to 2.5 adds 0.15 per step. Each step also adds one tenth of the
		// distance from the tap point to the page centre. Example: tap (300,200) with centre
		// (500,400) adds 20 per step on each axis, 200 in total.
		Thread t = new Thread() {

			@Override
			public void run() {

				try {

					float scale_changeprepared = ((float) resulting_scale - flipperSurface
							.getScale()) / 10f;

					debug_points.add(p);

					Rect status_change_page_total = flipperSurface.getPage_rect_total();

					Point status_change_distance = new Point(
							(int) (status_change_page_total.centerX() - (p.x)),
							(int) (status_change_page_total.centerY() - (p.y)));

					float distancex1 = (float) status_change_distance.x;
					float distancey1 = (float) status_change_distance.y;

					// divido la distanza in 10 passi

					distancex1 = distancex1 / 10f;
					distancey1 = distancey1 / 10f;

					for (int jj = 0; jj < 10; jj++) {

						float next_scale = flipperSurface.getScale() + scale_changeprepared;

						float next_offsetx = flipperSurface.getOffSetX() + distancex1;
						float next_offsety = flipperSurface.getOffSetY() + distancey1;

						flipperSurface.setOffSetX(next_offsetx);
						flipperSurface.setOffSetY(next_offsety);

						flipperSurface.setScale(next_scale);

						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}

					}

					// A redraw is requested only after the loop. renderDelayed then follows.
					flipperSurface.postInvalidate();

					Timber.e("AnimateTo: Completata animazione  "
							+ flipperSurface.getOffSetX() + ", "
							+ flipperSurface.getOffSetY() + " SCALE: "
							+ flipperSurface.getScale());

					flipperSurface.renderDelayed();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		t.start();

	}

	private void animateTo(final float x_final_e, final float y_final_e, final boolean boundback) {

		// The animate flag is raised before the thread starts and cleared only after the exact
		// final offsets are set.
		flipperSurface.setAnimate(true);

		Thread t = new Thread() {

			@Override
			public void run() {

				float x_goto = flipperSurface.getOffSetX();
				float y_goto = flipperSurface.getOffSetY();
				float x_final = x_final_e;
				float y_final = y_final_e;

				// An axis whose start equals its goal is never written during the steps.
				boolean move_x = (x_goto != x_final);
				boolean move_y = (y_goto != y_final);

				// calcolo la inclinazione y_2 - y_1 / x_2 - x_1

				float inclinazione_y_x = (float) (y_final - y_goto)
						/ (x_final - x_goto);

				float diff_x = (float) (x_final - x_goto) / 10f;

				float diff_y = (float) (y_final - y_goto) / 10f;

				// se si muove solo y non si puo' dividere per (x_2 - x_1)

				if (move_y && !move_x) {
					inclinazione_y_x = 0;
				}

				// Nine interpolated steps, 1 to 9; the exact goal is written after the loop so
				// truncation leaves no residual error.
				for (int ll = 1; ll < 10; ll++) {

					int current_x_goto = (int) ((int) (diff_x * (float) ll) + x_goto);
					int current_y_goto = (int) (y_goto + (current_x_goto - x_goto) * inclinazione_y_x);

					// When only y moves, y is stepped directly. The x value computed here is not
					// applied because move_x is false.
					if (move_y && !move_x) {
						current_y_goto = (int) ((int) (diff_y * (float) ll) + y_goto);
						current_x_goto = (int) (current_y_goto * inclinazione_y_x);
					}

					if (move_x)
						flipperSurface.setOffSetX(current_x_goto);
					if (move_y)
						flipperSurface.setOffSetY(current_y_goto);

					flipperSurface.postInvalidate();

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}

				}

				flipperSurface.setOffSetX(x_final_e);
				flipperSurface.setOffSetY(y_final_e);
				flipperSurface.postInvalidate();
				flipperSurface.setAnimate(false);

				if (boundback) {
					flipperSurface.renderDelayed();
				}

			}

		};

		t.start();

	}

	/**
	 * scaling and scrolling can be read and overwritten from outside, so callers can clear
	 * scrolling after handling a scroll.
	 */
	public boolean isScaling() {
		return scaling;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

}
