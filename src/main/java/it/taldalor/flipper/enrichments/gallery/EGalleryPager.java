/*
 * A ViewPager whose swiping can be switched off. While pagingEnabled is false, both touch
 * interception and touch handling return false, so the pager neither claims nor consumes gestures
 * and the page does not change by swiping.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class EGalleryPager extends ViewPager
{
    /**
     * Starts true, so the pager behaves like a normal ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled = true;

    public EGalleryPager(Context context)
    {
        super(context);
    }

    public EGalleryPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isPagingEnabled()
    {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled)
    {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (this.isPagingEnabled())
            return super.onInterceptTouchEvent(event);

        // Not intercepting leaves the touch stream to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.isPagingEnabled())
            return super.onTouchEvent(event);

        return false;
    }

}
