/*
 * Builds the BaseServiceInterface from an ApplicationServicesModule and an OkHttpClient.Builder.
 * get() first takes a builder from the injected provider and then passes it to the static
 * provideBaseService. That method calls the module and rejects a null result.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import it.taldalor.edicola.services.BaseServiceInterface;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationServicesModule_ProvideBaseServiceFactory implements Factory<BaseServiceInterface> {
  private final ApplicationServicesModule module;

  /**
   * This provider is queried once per get() call. Whether each call yields a new builder or a
   * shared one depends on the provider passed to create.
   */
  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  public ApplicationServicesModule_ProvideBaseServiceFactory(ApplicationServicesModule module,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    this.module = module;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
  }

  @Override
  public BaseServiceInterface get() {
    return provideBaseService(module, okHttpClientBuilderProvider.get());
  }

  public static ApplicationServicesModule_ProvideBaseServiceFactory create(
      ApplicationServicesModule module, Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    return new ApplicationServicesModule_ProvideBaseServiceFactory(module, okHttpClientBuilderProvider);
  }

  public static BaseServiceInterface provideBaseService(ApplicationServicesModule instance,
      OkHttpClient.Builder httpClientBuilder) {
    // Throws NullPointerException when the module returns null instead of a service.
    return Preconditions.checkNotNullFromProvides(instance.provideBaseService(httpClientBuilder));
  }
}
