/*
 * Fills the hydraRepository and favoriteArticlesRepository fields of an ArticleViewModel after
 * construction through Dagger's MembersInjector interface. The injector keeps one provider per
 * field; injectMembers reads each provider once and writes the value with the matching static
 * method. That method also serves callers that already hold the values.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.FavoriteArticlesRepository;
import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class ArticleViewModel_MembersInjector implements MembersInjector<ArticleViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  private final Provider<FavoriteArticlesRepository> favoriteArticlesRepositoryProvider;

  public ArticleViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider,
      Provider<FavoriteArticlesRepository> favoriteArticlesRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
    this.favoriteArticlesRepositoryProvider = favoriteArticlesRepositoryProvider;
  }

  public static MembersInjector<ArticleViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider,
      Provider<FavoriteArticlesRepository> favoriteArticlesRepositoryProvider) {
    return new ArticleViewModel_MembersInjector(hydraRepositoryProvider, favoriteArticlesRepositoryProvider);
  }

  @Override
  public void injectMembers(ArticleViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
    injectFavoriteArticlesRepository(instance, favoriteArticlesRepositoryProvider.get());
  }

  public static void injectHydraRepository(ArticleViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }

  public static void injectFavoriteArticlesRepository(ArticleViewModel instance,
      FavoriteArticlesRepository favoriteArticlesRepository) {
    // Plain assignment: injecting the same instance twice replaces the first repository.
    instance.favoriteArticlesRepository = favoriteArticlesRepository;
  }
}
