/*
 * Supplies BookmarksRepository objects through Dagger's Factory interface: get() asks the stored
 * provider for a ConfigurationDB and hands it to newInstance, which calls the repository
 * constructor.
 */
package it.taldalor.edicola.repositories;

import dagger.internal.Factory;

import it.taldalor.edicola.db.ConfigurationDB;

import javax.inject.Provider;

public final class BookmarksRepository_Factory implements Factory<BookmarksRepository> {
  private final Provider<ConfigurationDB> dbProvider;

  public BookmarksRepository_Factory(Provider<ConfigurationDB> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public BookmarksRepository get() {
    // The provider is asked again on every call, and newInstance always runs the constructor, so
    // each get() builds a new repository.
    return newInstance(dbProvider.get());
  }

  public static BookmarksRepository_Factory create(Provider<ConfigurationDB> dbProvider) {
    return new BookmarksRepository_Factory(dbProvider);
  }

  public static BookmarksRepository newInstance(ConfigurationDB db) {
    return new BookmarksRepository(db);
  }
}
