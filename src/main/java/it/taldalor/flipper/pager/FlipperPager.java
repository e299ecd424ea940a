/*
 * A ViewPager that blocks paging while the adapter's current surface is zoomed past a 1.05 scale,
 * so drags reach the surface instead of turning pages. It jumps to a preset starting position once
 * attached to a window. It reads the current surface from FlipperAdapter.
 */
package it.taldalor.flipper.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FlipperPager extends ViewPager {

    private static final String TAG = "FlipperPager";
    /**
     * Defaults to 0; it must be set before the pager is attached, because it is applied only in
     * onAttachedToWindow.
     */
    private int startingPosition;

    public FlipperPager(Context context) {
        super(context);
    }

    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
    }

    private FlipperSurface getCurrentSurface() {
        FlipperAdapter fa = (FlipperAdapter) getAdapter();
        if (fa == null) {
            return null;
        }
        FlipperSurface fs = fa.getCurrent_surface();
        return fs;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed by the pager while zoomed.
        if (isPagingEnabled()) {
            return super.onTouchEvent(ev);
        } else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isPagingEnabled()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else
            return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCurrentItem(startingPosition);
    }
    
    
    // Paging is allowed only while the current surface is not zoomed in
    private boolean isPagingEnabled() {
        FlipperSurface fs = getCurrentSurface();
        if (fs == null)
            return true;
        // Example: scale 1.0 or 1.04 allows paging, while 1.2 blocks it. The margin above 1
        // tolerates a surface left slightly zoomed.
        if(getCurrentSurface().getScale() < 1.05) {
            return true;
        }
        else
            return false;
    }
}
