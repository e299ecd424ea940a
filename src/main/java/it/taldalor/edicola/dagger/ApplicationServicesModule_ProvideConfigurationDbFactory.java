/*
 * Obtains the ConfigurationDB by resolving the Application from its provider and handing it to the
 * module's provideConfigurationDb. get() does this on every call unless the caller wraps the
 * factory in a caching provider.
 */
package it.taldalor.edicola.dagger;

import android.app.Application;

import dagger.internal.Factory;

import it.taldalor.edicola.db.ConfigurationDB;

import javax.inject.Provider;

public final class ApplicationServicesModule_ProvideConfigurationDbFactory implements Factory<ConfigurationDB> {
  private final ApplicationServicesModule module;

  private final Provider<Application> appProvider;

  public ApplicationServicesModule_ProvideConfigurationDbFactory(
      ApplicationServicesModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public ConfigurationDB get() {
    return provideConfigurationDb(module, appProvider.get());
  }

  public static ApplicationServicesModule_ProvideConfigurationDbFactory create(
      ApplicationServicesModule module, Provider<Application> appProvider) {
    return new ApplicationServicesModule_ProvideConfigurationDbFactory(module, appProvider);
  }

  /**
   * Unlike the other provider helpers here, the module's result is returned without a null check.
   * A null database therefore reaches whoever requested it, including any repository factory built
   * on this provider.
   */
  public static ConfigurationDB provideConfigurationDb(ApplicationServicesModule instance,
      Application application) {
    return instance.provideConfigurationDb(application);
  }
}
