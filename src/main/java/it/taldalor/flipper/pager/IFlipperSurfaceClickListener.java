/*
 * Receives taps on the flipper surface: either an enrichment with its session id, or an article as
 * a Favorite with its Timone, each with the tapped page.
 */
package it.taldalor.flipper.pager;

import it.taldalor.flipper.models.Favorite;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.models.enrichments.Enrichment;

public interface IFlipperSurfaceClickListener {
   void onEnrichmentClicked(Enrichment enrichment, String sessionId, Page page);

   void onArticleClicked(Favorite favorite, Timone timone, Page page);
}
