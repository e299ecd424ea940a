/*
 * Reports the rectangles of a rendered page together with its position.
 */
package it.taldalor.flipper.pager;

import android.graphics.Rect;

public interface IFlipperSurfacePageRenderedListener {
   void onPageCompleted(Rect[] rectangles, int thisPosition);
}
