/*
 * Shows every item of the Enrichment passed in the "enrichment" intent extra in a swipeable
 * EGalleryPager, filled through an EGalleryAdapter built from the item list. The close button and
 * the back key both lead to chiudiMaschera, which finishes the activity.
 */
package it.taldalor.flipper.enrichments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import it.taldalor.flipper.R;
import it.taldalor.flipper.enrichments.gallery.EGalleryAdapter;
import it.taldalor.flipper.enrichments.gallery.EGalleryPager;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.utility.FullScreenActivity;

public class EGallery extends FullScreenActivity
{
    private static final String TAG = "EGallery";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        //recupero l'intent e tutti i suoi oggetti
        Intent intent = getIntent();
        Enrichment enrichment = (Enrichment) intent.getSerializableExtra("enrichment");
        setContentView(R.layout.activity_egallery);

        // With no items there is nothing to page through, so the activity finishes at once and
        // returns before any view or adapter is wired up.
        if (enrichment.getItemCount() == 0)
        {
            finish();
            return;
        }

        enrichment.getItem(0).getUrl();


        // UI references.
        ImageView btn_close = (ImageView) findViewById(R.id.btn_close);
        EGalleryPager pager = findViewById(R.id.gallery_pager);
        EGalleryAdapter galleryAdapter = new EGalleryAdapter(enrichment.getItems());

        pager.setAdapter(galleryAdapter);

        //chiudiamo l'activity in caso la maschera sia clicccata sul bottone.
        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fade_in animation is only started on the button, and finish() follows right
                // away without waiting for it to end.
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));

                chiudiMaschera();
            }
        });

        hide();
    }

    @Override
    public void onBackPressed()
    {

        chiudiMaschera();
    }

    private void chiudiMaschera()
    {
        finish();
    }

}
