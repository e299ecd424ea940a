/*
 * Sets the hydraRepository field of a CheckOpenIssueViewModel through Dagger's MembersInjector
 * interface, taking the value from the single stored provider.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class CheckOpenIssueViewModel_MembersInjector implements MembersInjector<CheckOpenIssueViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public CheckOpenIssueViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<CheckOpenIssueViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new CheckOpenIssueViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(CheckOpenIssueViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  public static void injectHydraRepository(CheckOpenIssueViewModel instance,
      HydraRepository hydraRepository) {
    // Direct field write, so the field must be reachable from this package.
    instance.hydraRepository = hydraRepository;
  }
}
