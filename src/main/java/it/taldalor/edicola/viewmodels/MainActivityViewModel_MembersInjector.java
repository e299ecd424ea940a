/*
 * Sets the hydraRepository field of a MainActivityViewModel through Dagger's MembersInjector
 * interface, with the repository read from the one stored provider.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class MainActivityViewModel_MembersInjector implements MembersInjector<MainActivityViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public MainActivityViewModel_MembersInjector(
      Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<MainActivityViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new MainActivityViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivityViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  /**
   * Usable without a provider, for callers that already hold a repository.
   */
  public static void injectHydraRepository(MainActivityViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }
}
