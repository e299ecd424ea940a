/*
 * Fills three fields of an IssueReaderViewModel after construction through Dagger's
 * MembersInjector interface: the HydraRepository, the BookmarksRepository and an
 * OkHttpClient.Builder. The injector stores one provider per field. injectMembers reads each
 * provider once and writes the value with the matching static method, and those methods can also
 * be called alone when the values are already at hand.
 */
package it.taldalor.edicola.viewmodels;

import dagger.MembersInjector;

import it.taldalor.edicola.repositories.BookmarksRepository;
import it.taldalor.edicola.repositories.HydraRepository;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class IssueReaderViewModel_MembersInjector implements MembersInjector<IssueReaderViewModel> {
  private final Provider<HydraRepository> hydraRepositoryProvider;

  private final Provider<BookmarksRepository> bookmarksRepositoryProvider;

  private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;

  public IssueReaderViewModel_MembersInjector(Provider<HydraRepository> hydraRepositoryProvider,
      Provider<BookmarksRepository> bookmarksRepositoryProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider) {
    this.hydraRepositoryProvider = hydraRepositoryProvider;
    this.bookmarksRepositoryProvider = bookmarksRepositoryProvider;
    this.okHttpBuilderProvider = okHttpBuilderProvider;
  }

  public static MembersInjector<IssueReaderViewModel> create(
      Provider<HydraRepository> hydraRepositoryProvider,
      Provider<BookmarksRepository> bookmarksRepositoryProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider) {
    return new IssueReaderViewModel_MembersInjector(hydraRepositoryProvider, bookmarksRepositoryProvider, okHttpBuilderProvider);
  }

  @Override
  public void injectMembers(IssueReaderViewModel instance) {
    injectHydraRepository(instance, hydraRepositoryProvider.get());
    injectBookmarksRepository(instance, bookmarksRepositoryProvider.get());
    injectOkHttpBuilder(instance, okHttpBuilderProvider.get());
  }

  public static void injectHydraRepository(IssueReaderViewModel instance,
      HydraRepository hydraRepository) {
    instance.hydraRepository = hydraRepository;
  }

  public static void injectBookmarksRepository(IssueReaderViewModel instance,
      BookmarksRepository bookmarksRepository) {
    instance.bookmarksRepository = bookmarksRepository;
  }

  /**
   * OkHttpClient.Builder is mutable and is stored as given. If the provider hands the same builder
   * to other injectors, settings the view model applies to it are seen by them too.
   */
  public static void injectOkHttpBuilder(IssueReaderViewModel instance,
      OkHttpClient.Builder okHttpBuilder) {
    instance.okHttpBuilder = okHttpBuilder;
  }
}
