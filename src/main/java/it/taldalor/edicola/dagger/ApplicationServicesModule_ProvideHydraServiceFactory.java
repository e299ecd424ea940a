/*
 * Supplies the HydraServiceInterface by handing an OkHttpClient.Builder to the module's
 * provideHydraService. get() takes the builder from the injected provider each time it runs. The
 * static provideHydraService can be called directly when a builder is already in hand.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import it.taldalor.edicola.services.HydraServiceInterface;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationServicesModule_ProvideHydraServiceFactory implements Factory<HydraServiceInterface> {
  private final ApplicationServicesModule module;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  public ApplicationServicesModule_ProvideHydraServiceFactory(ApplicationServicesModule module,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    this.module = module;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
  }

  @Override
  public HydraServiceInterface get() {
    // With a caching provider, the service receives the same builder object as every other
    // consumer of that provider, so changes made to that builder are shared.
    return provideHydraService(module, okHttpClientBuilderProvider.get());
  }

  public static ApplicationServicesModule_ProvideHydraServiceFactory create(
      ApplicationServicesModule module, Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    return new ApplicationServicesModule_ProvideHydraServiceFactory(module, okHttpClientBuilderProvider);
  }

  public static HydraServiceInterface provideHydraService(ApplicationServicesModule instance,
      OkHttpClient.Builder httpClientBuilder) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideHydraService(httpClientBuilder));
  }
}
