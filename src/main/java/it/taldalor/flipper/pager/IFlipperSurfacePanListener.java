/*
 * Receives the current rectangles after each pan of the surface.
 */
package it.taldalor.flipper.pager;

import android.graphics.Rect;

public interface IFlipperSurfacePanListener {
   void onPan(Rect[] rectangles);
}
