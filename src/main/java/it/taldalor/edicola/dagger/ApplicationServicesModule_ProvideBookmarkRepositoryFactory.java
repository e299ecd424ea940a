/*
 * Produces the BookmarksRepository by fetching a ConfigurationDB from its provider and passing it
 * to the module's provideBookmarkRepository. get() is the path through an instance, while the
 * static method takes a database that has already been resolved.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import it.taldalor.edicola.db.ConfigurationDB;
import it.taldalor.edicola.repositories.BookmarksRepository;

import javax.inject.Provider;

public final class ApplicationServicesModule_ProvideBookmarkRepositoryFactory implements Factory<BookmarksRepository> {
  private final ApplicationServicesModule module;

  /**
   * Resolved on each get(), so the database is looked up only when a repository is requested.
   */
  private final Provider<ConfigurationDB> dbProvider;

  public ApplicationServicesModule_ProvideBookmarkRepositoryFactory(
      ApplicationServicesModule module, Provider<ConfigurationDB> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public BookmarksRepository get() {
    return provideBookmarkRepository(module, dbProvider.get());
  }

  public static ApplicationServicesModule_ProvideBookmarkRepositoryFactory create(
      ApplicationServicesModule module, Provider<ConfigurationDB> dbProvider) {
    return new ApplicationServicesModule_ProvideBookmarkRepositoryFactory(module, dbProvider);
  }

  public static BookmarksRepository provideBookmarkRepository(ApplicationServicesModule instance,
      ConfigurationDB db) {
    // A null repository from the module ends in NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBookmarkRepository(db));
  }
}
