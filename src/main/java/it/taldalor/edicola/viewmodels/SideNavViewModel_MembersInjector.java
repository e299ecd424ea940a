/*
 * Sets the hydraRepository field of a SideNavViewModel through Dagger's MembersInjector interface,
 * using the provider passed to the constructor or to create().
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class SideNavViewModel_MembersInjector implements MembersInjector<SideNavViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public SideNavViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<SideNavViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new SideNavViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(SideNavViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  public static void injectHydraRepository(SideNavViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }
}
