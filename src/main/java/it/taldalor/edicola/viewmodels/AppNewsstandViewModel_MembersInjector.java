/*
 * Fills the hydraRepository and okHttpBuilder fields of an AppNewsstandViewModel after it has been
 * constructed, through Dagger's MembersInjector interface. injectMembers pulls one value from each
 * stored provider and writes it with the matching static setter. Those setters can also be called
 * on their own.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppNewsstandViewModel_MembersInjector implements MembersInjector<AppNewsstandViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;

  public AppNewsstandViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
    this.okHttpBuilderProvider = okHttpBuilderProvider;
  }

  public static MembersInjector<AppNewsstandViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider) {
    return new AppNewsstandViewModel_MembersInjector(hydraRepositoryProvider, okHttpBuilderProvider);
  }

  @Override
  public void injectMembers(AppNewsstandViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
    injectOkHttpBuilder(instance, okHttpBuilderProvider.get());
  }

  public static void injectHydraRepository(AppNewsstandViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }

  public static void injectOkHttpBuilder(AppNewsstandViewModel instance,
      OkHttpClient.Builder okHttpBuilder) {
    // The builder is stored as given, so later changes to it act on whatever object the provider
    // returned.
    instance.okHttpBuilder = okHttpBuilder;
  }
}
