/*
 * Sets the hydraRepository field of a MemoryManagerViewModel through Dagger's MembersInjector
 * interface, reading the repository from a single stored provider each time injectMembers runs.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

public final class MemoryManagerViewModel_MembersInjector implements MembersInjector<MemoryManagerViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  public MemoryManagerViewModel_MembersInjector(
      Provider<HydraRepository> hydraRepositoryProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
  }

  public static MembersInjector<MemoryManagerViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider) {
    return new MemoryManagerViewModel_MembersInjector(hydraRepositoryProvider);
  }

  @Override
  public void injectMembers(MemoryManagerViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
  }

  /**
   * A later call replaces any repository already in the field, and nothing here compares the old
   * value with the new one.
   */
  public static void injectHydraRepository(MemoryManagerViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }
}
