/*
 * Supplies MemoryItemsRepository objects through Dagger's Factory interface; each get() pulls a
 * HydraRepository, a ConfigurationDB and the Application from its providers and hands them to
 * newInstance. The HydraRepository it receives needs the same database and application types when
 * HydraRepository_Factory builds it.
 */
package it.taldalor.edicola.repositories;

import android.app.Application;

import dagger.internal.Factory;

import it.taldalor.edicola.db.ConfigurationDB;

import javax.inject.Provider;

public final class MemoryItemsRepository_Factory implements Factory<MemoryItemsRepository> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  private final Provider<ConfigurationDB> dbProvider;

  private final Provider<Application> appContextProvider;

  public MemoryItemsRepository_Factory(Provider<HydraRepository> hydraRepositoryProvider,
      Provider<ConfigurationDB> dbProvider, Provider<Application> appContextProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
    this.dbProvider = dbProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MemoryItemsRepository get() {
    // Arguments are evaluated left to right, so the HydraRepository is obtained before the
    // database and the application.
    return newInstance(hydraRepositoryProvider.get(), dbProvider.get(), appContextProvider.get());
  }

  public static MemoryItemsRepository_Factory create(
      Provider<HydraRepository> hydraRepositoryProvider, Provider<ConfigurationDB> dbProvider,
      Provider<Application> appContextProvider) {
    return new MemoryItemsRepository_Factory(hydraRepositoryProvider, dbProvider, appContextProvider);
  }

  /**
   * Builds the repository directly when all three dependencies are already at hand.
   */
  public static MemoryItemsRepository newInstance(HydraRepository hydraRepository,
      ConfigurationDB db, Application appContext) {
    return new MemoryItemsRepository(hydraRepository, db, appContext);
  }
}
