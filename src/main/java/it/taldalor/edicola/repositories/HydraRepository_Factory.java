/*
 * Supplies HydraRepository objects through Dagger's Factory interface from three providers: a
 * HydraServiceInterface, a ConfigurationDB and the Application. get() pulls one value from each
 * and passes all three to newInstance, which calls the constructor.
 */
package it.taldalor.edicola.repositories;

import android.app.Application;

import dagger.internal.Factory;

import it.taldalor.edicola.db.ConfigurationDB;
import it.taldalor.edicola.services.HydraServiceInterface;

import javax.inject.Provider;

public final class HydraRepository_Factory implements Factory<HydraRepository> {
  private final Provider<HydraServiceInterface> serviceProvider;

  private final Provider<ConfigurationDB> dbProvider;

  private final Provider<Application> appContextProvider;

  public HydraRepository_Factory(Provider<HydraServiceInterface> serviceProvider,
      Provider<ConfigurationDB> dbProvider, Provider<Application> appContextProvider) {
    this.serviceProvider = serviceProvider;
    this.dbProvider = dbProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public HydraRepository get() {
    // Java evaluates the arguments left to right, so the service is obtained before the database
    // and the application.
    return newInstance(serviceProvider.get(), dbProvider.get(), appContextProvider.get());
  }

  public static HydraRepository_Factory create(Provider<HydraServiceInterface> serviceProvider,
      Provider<ConfigurationDB> dbProvider, Provider<Application> appContextProvider) {
    return new HydraRepository_Factory(serviceProvider, dbProvider, appContextProvider);
  }

  /**
   * Builds the repository without going through providers, for callers that already hold all three
   * dependencies.
   */
  public static HydraRepository newInstance(HydraServiceInterface service, ConfigurationDB db,
      Application appContext) {
    return new HydraRepository(service, db, appContext);
  }
}
