/*
 * Supplies FlipperSurface pages to a ViewPager for one Timone, mapping pager positions to page
 * indexes. In portrait each position is one page. In landscape position 0 shows the first page
 * alone and each later position shows a pair. Listeners and the bookmark are handed to each
 * surface as it is created. setPrimaryItem tracks the current surface so FlipperPager can read its
 * zoom.
 */
package it.taldalor.flipper.pager;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import it.taldalor.flipper.models.Bookmark;
import it.taldalor.flipper.models.Timone;

public class FlipperAdapter extends PagerAdapter {

    private Timone timone;
    /**
     * Starts at -1 so the first setPrimaryItem call, at position 0 or higher, always counts as a
     * change.
     */
    private int currentSurfacePosition = -1;
    /**
     * The surface last made primary; it is reset when another position becomes primary.
     */
    private FlipperSurface current_surface;
    /**
     * Fixed at construction, so the count and position mapping do not follow a later rotation.
     */
    private int orientation;
    
    private IFlipperSurfaceClickListener surfaceClickListener;
    private IFlipperSurfaceZoomListener surfaceZoomListener;
    private IFlipperSurfacePanListener surfacePanListener;
    private IFlipperSurfacePageRenderedListener surfacePageRenderedListener;
    private Bookmark bookmark;
    
    public FlipperAdapter(Timone timone, int orientation) {
        this.timone = timone;
        this.orientation = orientation;
    }
    
    /**
     * Read only in instantiateItem, so it reaches only surfaces created after this call; the
     * listener setters below behave the same way.
     */
    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }
    
    public void setSurfaceClickListener(IFlipperSurfaceClickListener surfaceClickListener) {
        this.surfaceClickListener = surfaceClickListener;
    }
    
    public void setSurfaceZoomListener(IFlipperSurfaceZoomListener surfaceZoomListener) {
        this.surfaceZoomListener = surfaceZoomListener;
    }

    public void setSurfacePanListener(IFlipperSurfacePanListener surfacePanListener) {
        this.surfacePanListener = surfacePanListener;
    }

    public void setSurfacePageRenderedListener(IFlipperSurfacePageRenderedListener surfacePageRenderedListener) {
        this.surfacePageRenderedListener = surfacePageRenderedListener;
    }
    
    /**
     * Example: with 5 pages, 5/2 is 2 in integer division, plus 1 gives 3 positions showing page
     * 0, pages 1-2 and pages 3-4. With 6 pages, 3+1 gives 4 positions, and the last shows page 5
     * alone.
     */
    @Override
    public int getCount() {
        // In landscape the first page is single, the rest are shown in pairs
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return (int)Math.ceil(timone.getPages().size()/2) + 1;
        else
            return timone.getPages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the surface view itself as the key object, so identity
        // comparison suffices.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        int real_position = getRealPosition(i);
        
        FlipperSurface surface;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape a surface is single for position 0, or when its left page is the last
            // page.
            boolean is_single_page = isSinglePage(real_position, i);
            surface =  new FlipperSurface(container.getContext(), timone, i, real_position, is_single_page, surfaceClickListener);
        }
        else
            surface =  new FlipperSurface(container.getContext(), timone, i, real_position, true, surfaceClickListener);
            
        surface.setFlipperSurfaceZoomListener(surfaceZoomListener);
        surface.setFlipperSurfacePanListener(surfacePanListener);
        surface.setFlipperSurfacePageRenderedListener(surfacePageRenderedListener);
        surface.updateBookmark(bookmark);
        container.addView(surface);
        return surface;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int currentPosition, Object object) {
        FlipperSurface surface = (FlipperSurface)object;
        if (surface != null) {
            if (currentSurfacePosition != currentPosition) {
                if (current_surface != null) {
                    current_surface.resetSurface();
                }
                setCurrent_surface(surface);
                surface.renderDelayed();
                surface.hidePatch();
            }
        }
        // Recorded even when object is null, so a later call with a surface at this position does
        // nothing.
        currentSurfacePosition = currentPosition;
        super.setPrimaryItem(container, currentPosition, object);
    }
    
    public FlipperSurface getCurrent_surface() {
        return current_surface;
    }

    public void setCurrent_surface(FlipperSurface current_surface) {
        this.current_surface = current_surface;
    }

    public boolean isSinglePage(int real_position, int position) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return true;
        else {
            // Example with 6 pages in landscape: position 3 maps to page 5, which equals size-1,
            // so it is single; position 2 maps to page 3 and shows pages 3-4.
            return (real_position == (timone.getPages().size()-1) || position == 0);
        }
    }
    
    /**
     * In landscape, position p maps to 2p-1 for p>0: 0->0, 1->1, 2->3, 3->5, so every later spread
     * starts on an odd page.
     */
    public int getRealPosition(int position) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int real_position = position*2;
            if (position != 0)
                real_position--;
            return real_position;
        }
        else  
            return position;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The surface is destroyed before removal so its resources are released while it is still
        // attached.
        FlipperSurface surface = (FlipperSurface)view;
        surface.destroy();
        collection.removeView(surface);
    }
    
}
