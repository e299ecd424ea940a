/*
 * Builds one ViewPager page per enrichment item. instantiateItem inflates a page layout, loads the
 * item's image URL into it with Picasso, and either shows the description or hides it. It then
 * adds the page to the container and returns the page view itself as the key object. That is why
 * isViewFromObject only compares identity and destroyItem just removes that view. A tap on the
 * description switches it between a collapsed and an expanded state, and the view's tag holds
 * which state it is in.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.enrichments.Enrichment;

import java.util.Vector;

public class EGalleryAdapter extends PagerAdapter
{
    /**
     * Kept by reference, so getCount reflects the vector's current size each time the pager asks.
     */
    private Vector<Enrichment.Item> items;

    public EGalleryAdapter(Vector<Enrichment.Item> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // instantiateItem returns the inflated page view as the key, so the page and its key are
        // the same object.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the page is added to the container explicitly just before
        // being returned.
        View view = inflater.inflate(R.layout.activity_egallery_item, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.image_gallery);
        final TextView textView = (TextView) view.findViewById(R.id.gallery_description);

        Enrichment.Item item = items.get(position);

        //carichiamo l'immagine con picasso
        Picasso.get().load(item.getUrl()).into(imageView);

        //impostiamo il titolo o la descrizione
        if (item.getDescription() != null && !item.getDescription().equals("") && !item.getDescription().equals("null"))
            textView.setText(item.getDescription());
        else
            textView.setVisibility(View.GONE);

        // The tag records the expanded state, with false meaning collapsed. It is set on every
        // page, so the Boolean casts in the click handler never meet a null tag.
        textView.setTag(false);

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                TextView tv = (TextView) view;

                // A tap acts only when the collapsed text is cut off on its last line, or when it
                // is already expanded. A description that fits fully ignores taps.
                if (isEllipsed(tv) || (Boolean) tv.getTag())
                {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));

                    if (!(Boolean) tv.getTag())
                    {
                        // Expand: fill the parent and lift the line limit so the whole description
                        // shows.
                        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        tv.setMaxLines(Integer.MAX_VALUE);
                        tv.setTag(true);
                    }
                    else
                    {
                        // Collapse: back to wrapping its content, limited to four lines.
                        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tv.setMaxLines(4);
                        tv.setTag(false);
                    }
                }

            }
        });

        container.addView(view);

        return view;
    }

    /**
     * True only when a layout exists, it has at least one line, and its last line has ellipsized
     * characters. Before the view is laid out, getLayout gives null and this returns false.
     */
    private boolean isEllipsed(TextView textView)
    {
        boolean result = false;
        Layout layout = textView.getLayout();
        if (layout != null)
        {
            int lines = layout.getLineCount();
            if (lines > 0)
                if (layout.getEllipsisCount(lines - 1) > 0)
                    result = true;
        }
        return result;
    }
}
