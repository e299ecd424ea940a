/*
 * Supplies the AdvManager from an AdvManagerModule. Both get() and the static advManager helper
 * ask the module on every call, and nothing is cached here.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import it.taldalor.edicola.utils.AdvManager;

public final class AdvManagerModule_AdvManagerFactory implements Factory<AdvManager> {
  private final AdvManagerModule module;

  public AdvManagerModule_AdvManagerFactory(AdvManagerModule module) {
    this.module = module;
  }

  @Override
  public AdvManager get() {
    return advManager(module);
  }

  public static AdvManagerModule_AdvManagerFactory create(AdvManagerModule module) {
    return new AdvManagerModule_AdvManagerFactory(module);
  }

  /**
   * Calls the module's advManager() and throws NullPointerException if the result is null, so
   * callers never receive a null manager.
   */
  public static AdvManager advManager(AdvManagerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.advManager());
  }
}
