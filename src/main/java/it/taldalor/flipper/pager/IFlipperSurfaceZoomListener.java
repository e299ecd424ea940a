/*
 * Reports the end of a zoom with rectangles and zoom state, and the opening of zoom.
 */
package it.taldalor.flipper.pager;

import android.graphics.Rect;

public interface IFlipperSurfaceZoomListener {
   void onZoomEnd(Rect[] rectangles, boolean zoomed);

   void onOpenZoom();
}
