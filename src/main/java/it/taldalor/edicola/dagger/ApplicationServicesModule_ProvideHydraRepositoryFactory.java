/*
 * Assembles the HydraRepository from three dependencies: the Hydra service, the ConfigurationDB
 * and the Application. get() resolves them from their providers in that order and passes them to
 * the static provideHydraRepository, which forwards them to the module. create, the constructor
 * and provideHydraRepository take the same parameter order. Because the three provider types
 * differ, passing two of them in swapped positions is a type error rather than a runtime fault.
 */
package it.taldalor.edicola.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import it.taldalor.edicola.db.ConfigurationDB;
import it.taldalor.edicola.repositories.HydraRepository;
import it.taldalor.edicola.services.HydraServiceInterface;

import javax.inject.Provider;

public final class ApplicationServicesModule_ProvideHydraRepositoryFactory implements Factory<HydraRepository> {
  private final ApplicationServicesModule module;

  private final Provider<HydraServiceInterface> hydraServiceInterfaceProvider;

  private final Provider<ConfigurationDB> dbProvider;

  private final Provider<Application> appProvider;

  public ApplicationServicesModule_ProvideHydraRepositoryFactory(
      ApplicationServicesModule module,
      Provider<HydraServiceInterface> hydraServiceInterfaceProvider,
      Provider<ConfigurationDB> dbProvider, Provider<Application> appProvider) {
    this.module = module;
    this.hydraServiceInterfaceProvider = hydraServiceInterfaceProvider;
    this.dbProvider = dbProvider;
    this.appProvider = appProvider;
  }

  @Override
  public HydraRepository get() {
    // Each of the three providers is asked once per call, so all three lookups happen even if the
    // module ignores one of the values.
    return provideHydraRepository(module, hydraServiceInterfaceProvider.get(), dbProvider.get(), appProvider.get());
  }

  public static ApplicationServicesModule_ProvideHydraRepositoryFactory create(
      ApplicationServicesModule module,
      Provider<HydraServiceInterface> hydraServiceInterfaceProvider,
      Provider<ConfigurationDB> dbProvider, Provider<Application> appProvider) {
    return new ApplicationServicesModule_ProvideHydraRepositoryFactory(module, hydraServiceInterfaceProvider, dbProvider, appProvider);
  }

  public static HydraRepository provideHydraRepository(ApplicationServicesModule instance,
      HydraServiceInterface hydraService, ConfigurationDB db, Application application) {
    // A null repository from the module makes checkNotNullFromProvides throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideHydraRepository(hydraService, db, application));
  }
}
