/*
 * Tells whether a bookmark points at a given page by matching its stored page string against a
 * 1-based position.
 */
package it.taldalor.flipper.models;

import timber.log.Timber;

public class FlipperBookmark {
    private static final String TAG = "FlipperBookmark";

    public static boolean pageIsBookmark(Bookmark bookmark, int position) {
        if (bookmark != null) {
            // Positions are 0-based and bookmark pages are 1-based strings, so position 0 matches
            // page "1".
            String flipperPosition = String.valueOf(position + 1);
            boolean b = bookmark.getPage().equals(flipperPosition);

            Timber.e("BOOK: " + bookmark.getPage() + " PAGE: " + flipperPosition);

            return b;
        } else
            return false;
    }
}
