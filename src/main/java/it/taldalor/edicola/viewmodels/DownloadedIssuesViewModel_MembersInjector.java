/*
 * Sets the hydraRepository field of a DownloadedIssuesViewModel through Dagger's MembersInjector
 * interface, reading the value from its one stored provider on each injection.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class DownloadedIssuesViewModel_MembersInjector implements MembersInjector<DownloadedIssuesViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public DownloadedIssuesViewModel_MembersInjector(
      Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<DownloadedIssuesViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new DownloadedIssuesViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(DownloadedIssuesViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  public static void injectHydraRepository(DownloadedIssuesViewModel instance,
      HydraRepository hydraRepository) {
    // Writes the field directly, so no provider is needed here; the view model's hydraRepository
    // must be visible in this package for the assignment to compile.
    instance.hydraRepository = hydraRepository;
  }
}
