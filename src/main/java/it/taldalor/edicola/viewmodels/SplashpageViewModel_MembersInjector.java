/*
 * Fills the hydraRepository and okHttpBuilder fields of a SplashpageViewModel through Dagger's
 * MembersInjector interface. Like the AppNewsstandViewModel injector, it holds two providers,
 * reads each once per injectMembers call and has a static setter per field that works without
 * providers.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SplashpageViewModel_MembersInjector implements MembersInjector<SplashpageViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;

  public SplashpageViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
    this.okHttpBuilderProvider = okHttpBuilderProvider;
  }

  public static MembersInjector<SplashpageViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider) {
    return new SplashpageViewModel_MembersInjector(hydraRepositoryProvider, okHttpBuilderProvider);
  }

  @Override
  public void injectMembers(SplashpageViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
    injectOkHttpBuilder(instance, okHttpBuilderProvider.get());
  }

  public static void injectHydraRepository(SplashpageViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }

  /**
   * OkHttpClient.Builder is injected into three view models here, so whether they share one
   * builder depends only on the provider.
   */
  public static void injectOkHttpBuilder(SplashpageViewModel instance,
      OkHttpClient.Builder okHttpBuilder) {
    instance.okHttpBuilder = okHttpBuilder;
  }
}
