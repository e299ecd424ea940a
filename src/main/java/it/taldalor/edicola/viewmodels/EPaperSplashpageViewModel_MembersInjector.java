/*
 * Sets the hydraRepository field of an EPaperSplashpageViewModel through Dagger's MembersInjector
 * interface; injectMembers gets one repository from the stored provider and assigns it through the
 * static injectHydraRepository.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class EPaperSplashpageViewModel_MembersInjector implements MembersInjector<EPaperSplashpageViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public EPaperSplashpageViewModel_MembersInjector(
      Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<EPaperSplashpageViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new EPaperSplashpageViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(EPaperSplashpageViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  public static void injectHydraRepository(EPaperSplashpageViewModel instance,
      HydraRepository hydraRepository) {
    // Plain field assignment with no check, so a null argument leaves the view model with a null
    // repository.
    instance.hydraRepository = hydraRepository;
  }
}
