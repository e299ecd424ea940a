/*
 * Callback interface for loading start and completion and for user actions: settings, email
 * sharing, fullscreen, speech, saving a favorite and deletion.
 */
package it.taldalor.flipper.article;

import it.taldalor.flipper.models.Favorite;

public interface ArticleWebviewEvents {
    void openSettings(int y);

    void completedLoading();

    void shareEmail();

    void fullscreen();

    void speak();

    void saveFavorite(Favorite currentFavorite);

    void delete();

    void startLoading();
}
