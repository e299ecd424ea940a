/*
 * An ImageView subclass whose three constructors and its onDraw and setImageBitmap overrides only
 * call the superclass. It therefore draws and accepts bitmaps exactly like a plain ImageView.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EGalleryNetwork extends ImageView
{
    public EGalleryNetwork(Context context)
    {
        super(context);
    }

    public EGalleryNetwork(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EGalleryNetwork(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);

    }
}
