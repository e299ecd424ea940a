/*
 * Runs renderPatch on a thread started by the constructor, then requests a redraw through
 * postInvalidate, which may be called off the UI thread.
 */
package it.taldalor.flipper.pager;

public class FlipperRenderPatch extends Thread implements Runnable {
    private FlipperSurface flipperSurface;
    public FlipperRenderPatch(FlipperSurface flipperSurface){
        this.flipperSurface = flipperSurface;
        start();
    }

    @Override
    public void run() {
        flipperSurface.renderPatch();
        
        flipperSurface.postInvalidate();
    }
}
