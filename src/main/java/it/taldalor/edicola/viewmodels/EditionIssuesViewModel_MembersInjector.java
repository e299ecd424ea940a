/*
 * Sets the hydraRepository field of an EditionIssuesViewModel through Dagger's MembersInjector
 * interface, using the single provider given to the constructor or to create().
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class EditionIssuesViewModel_MembersInjector implements MembersInjector<EditionIssuesViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public EditionIssuesViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<EditionIssuesViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new EditionIssuesViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(EditionIssuesViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  public static void injectHydraRepository(EditionIssuesViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }
}
