/*
 * Sets the hydraRepository field of an EPaperMainViewModel through Dagger's MembersInjector
 * interface, fetching the repository from the stored provider when injectMembers runs.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class EPaperMainViewModel_MembersInjector implements MembersInjector<EPaperMainViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public EPaperMainViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<EPaperMainViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new EPaperMainViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(EPaperMainViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  public static void injectHydraRepository(EPaperMainViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }
}
