/*
 * Supplies FavoriteArticlesRepository objects through Dagger's Factory interface; get() reads one
 * ConfigurationDB from the stored provider and passes it to newInstance, which runs the
 * constructor.
 */
package it.taldalor.edicola.repositories;

import dagger.internal.Factory;

import it.taldalor.edicola.db.ConfigurationDB;

import javax.inject.Provider;

public final class FavoriteArticlesRepository_Factory implements Factory<FavoriteArticlesRepository> {
  private final Provider<ConfigurationDB> dbProvider;

  public FavoriteArticlesRepository_Factory(Provider<ConfigurationDB> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FavoriteArticlesRepository get() {
    // Each call builds a new repository, so any sharing has to come from the ConfigurationDB
    // provider and not from this factory.
    return newInstance(dbProvider.get());
  }

  public static FavoriteArticlesRepository_Factory create(Provider<ConfigurationDB> dbProvider) {
    return new FavoriteArticlesRepository_Factory(dbProvider);
  }

  public static FavoriteArticlesRepository newInstance(ConfigurationDB db) {
    return new FavoriteArticlesRepository(db);
  }
}
