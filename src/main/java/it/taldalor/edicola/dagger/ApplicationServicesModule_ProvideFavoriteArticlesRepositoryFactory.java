/*
 * Creates the FavoriteArticlesRepository from an ApplicationServicesModule and a ConfigurationDB.
 * The constructor only stores the module and the database provider, and nothing is resolved until
 * get(). get() fetches the database and forwards it to the static
 * provideFavoriteArticlesRepository.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import it.taldalor.edicola.db.ConfigurationDB;
import it.taldalor.edicola.repositories.FavoriteArticlesRepository;

import javax.inject.Provider;

public final class ApplicationServicesModule_ProvideFavoriteArticlesRepositoryFactory implements Factory<FavoriteArticlesRepository> {
  private final ApplicationServicesModule module;

  /**
   * Read again at each get(). Any caching of the database belongs to the provider that is passed
   * in.
   */
  private final Provider<ConfigurationDB> dbProvider;

  public ApplicationServicesModule_ProvideFavoriteArticlesRepositoryFactory(
      ApplicationServicesModule module, Provider<ConfigurationDB> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public FavoriteArticlesRepository get() {
    return provideFavoriteArticlesRepository(module, dbProvider.get());
  }

  public static ApplicationServicesModule_ProvideFavoriteArticlesRepositoryFactory create(
      ApplicationServicesModule module, Provider<ConfigurationDB> dbProvider) {
    return new ApplicationServicesModule_ProvideFavoriteArticlesRepositoryFactory(module, dbProvider);
  }

  public static FavoriteArticlesRepository provideFavoriteArticlesRepository(
      ApplicationServicesModule instance, ConfigurationDB db) {
    // Rejects a null repository from the module by throwing NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFavoriteArticlesRepository(db));
  }
}
