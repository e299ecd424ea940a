/*
 * Callbacks for clicks on a page thumbnail or section, with its position, and for thumbnail
 * visibility changes.
 */
package it.taldalor.flipper.thumbnail;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Section;

public interface IThumbnailEvents {
    void onThumbnailClick(Page page, int position);

    void onSectionClick(Section section, int position);

    void onThumbnailsVisibilityChanged(boolean status);
}
