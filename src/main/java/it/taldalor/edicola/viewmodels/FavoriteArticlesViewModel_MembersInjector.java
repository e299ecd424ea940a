/*
 * Sets the favoriteArticlesRepository field of a FavoriteArticlesViewModel through Dagger's
 * MembersInjector interface. Unlike the other view model injectors in this package, it takes no
 * HydraRepository, only the favourites repository.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.FavoriteArticlesRepository;

import javax.inject.Provider;

public final class FavoriteArticlesViewModel_MembersInjector implements MembersInjector<FavoriteArticlesViewModel> {
  private final Provider<FavoriteArticlesRepository> favoriteArticlesRepositoryProvider;

  public FavoriteArticlesViewModel_MembersInjector(
      Provider<FavoriteArticlesRepository> favoriteArticlesRepositoryProvider) {
    this.favoriteArticlesRepositoryProvider = favoriteArticlesRepositoryProvider;
  }

  public static MembersInjector<FavoriteArticlesViewModel> create(
      Provider<FavoriteArticlesRepository> favoriteArticlesRepositoryProvider) {
    return new FavoriteArticlesViewModel_MembersInjector(favoriteArticlesRepositoryProvider);
  }

  @Override
  public void injectMembers(FavoriteArticlesViewModel instance) {
    injectFavoriteArticlesRepository(instance, favoriteArticlesRepositoryProvider.get());
  }

  public static void injectFavoriteArticlesRepository(FavoriteArticlesViewModel instance,
      FavoriteArticlesRepository favoriteArticlesRepository) {
    // A later call replaces any repository already in the field.
    instance.favoriteArticlesRepository = favoriteArticlesRepository;
  }
}
