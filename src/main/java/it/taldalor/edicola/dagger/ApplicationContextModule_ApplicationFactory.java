/*
 * Hands out the Application held by an ApplicationContextModule. Both get() and the static
 * application helper ask the module again on each call, and nothing is stored here.
 */
package it.taldalor.edicola.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationContextModule_ApplicationFactory implements Factory<Application> {
  private final ApplicationContextModule module;

  public ApplicationContextModule_ApplicationFactory(ApplicationContextModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return application(module);
  }

  public static ApplicationContextModule_ApplicationFactory create(ApplicationContextModule module
      ) {
    return new ApplicationContextModule_ApplicationFactory(module);
  }

  /**
   * If the module's application() returns null, checkNotNullFromProvides throws
   * NullPointerException instead of returning a value.
   */
  public static Application application(ApplicationContextModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.application());
  }
}
