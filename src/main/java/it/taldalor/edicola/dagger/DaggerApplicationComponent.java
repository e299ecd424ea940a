/*
 * Wires the application's object graph. Builder collects four modules, and build() creates
 * ApplicationComponentImpl, which links the module factories into providers once, in initialize.
 * Nine of the ten providers are wrapped in DoubleCheck, so the HTTP client builder, the logging
 * interceptor, both services, the database, the three repositories and the ad manager are each
 * created on first request and then shared. The Application provider is the only one that is not
 * cached. Callers either pull objects through the provide methods or pass view models to inject,
 * which writes the shared instances into their fields through the members injectors.
 */
package it.taldalor.edicola.dagger;

import android.app.Application;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import it.taldalor.edicola.db.ConfigurationDB;
import it.taldalor.edicola.repositories.BookmarksRepository;
import it.taldalor.edicola.repositories.FavoriteArticlesRepository;
import it.taldalor.edicola.repositories.HydraRepository;
import it.taldalor.edicola.services.BaseServiceInterface;
import it.taldalor.edicola.services.HydraServiceInterface;
import it.taldalor.edicola.ui.fragments.EPaperSplashpageFragment;
import it.taldalor.edicola.utils.AdvManager;
import it.taldalor.edicola.viewmodels.AppNewsstandViewModel;
import it.taldalor.edicola.viewmodels.AppNewsstandViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.ArticleViewModel;
import it.taldalor.edicola.viewmodels.ArticleViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel;
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.DownloadedIssuesViewModel;
import it.taldalor.edicola.viewmodels.DownloadedIssuesViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.EPaperMainViewModel;
import it.taldalor.edicola.viewmodels.EPaperMainViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.EditionIssuesViewModel;
import it.taldalor.edicola.viewmodels.EditionIssuesViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.FavoriteArticlesViewModel;
import it.taldalor.edicola.viewmodels.FavoriteArticlesViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel;
import it.taldalor.edicola.viewmodels.IssueReaderViewModel;
import it.taldalor.edicola.viewmodels.IssueReaderViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.MainActivityViewModel;
import it.taldalor.edicola.viewmodels.MainActivityViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel;
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.ProfileViewModel;
import it.taldalor.edicola.viewmodels.SearchArticlesViewModel;
import it.taldalor.edicola.viewmodels.SideNavViewModel;
import it.taldalor.edicola.viewmodels.SideNavViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.SplashpageViewModel;
import it.taldalor.edicola.viewmodels.SplashpageViewModel_MembersInjector;
import it.taldalor.edicola.viewmodels.WebViewViewModel;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class DaggerApplicationComponent {
  private DaggerApplicationComponent() {
  }

  /**
   * ApplicationComponentImpl is private, so a component can only be obtained through this builder
   * and its build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects modules until build(). Each setter null-checks its argument and returns the builder
   * for chaining. Calling a setter twice keeps the last module given.
   */
  public static final class Builder {
    /**
     * Each module field stays null until its setter runs. build() substitutes a new instance for
     * this one and for okHttpClientBuilderModule, but requires advManagerModule and
     * applicationContextModule to have been set.
     */
    private ApplicationServicesModule applicationServicesModule;

    private OkHttpClientBuilderModule okHttpClientBuilderModule;

    private AdvManagerModule advManagerModule;

    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationServicesModule(ApplicationServicesModule applicationServicesModule) {
      this.applicationServicesModule = Preconditions.checkNotNull(applicationServicesModule);
      return this;
    }

    public Builder okHttpClientBuilderModule(OkHttpClientBuilderModule okHttpClientBuilderModule) {
      this.okHttpClientBuilderModule = Preconditions.checkNotNull(okHttpClientBuilderModule);
      return this;
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public Builder advManagerModule(AdvManagerModule advManagerModule) {
      this.advManagerModule = Preconditions.checkNotNull(advManagerModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder contextModule(ContextModule contextModule) {
      // Passing null still throws NullPointerException even though the module is discarded
      // afterwards.
      Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * Calling build() twice reuses the same module objects but yields two components with separate
     * DoubleCheck caches. Objects such as the database or the client builder would then be created
     * once per component, not once overall.
     */
    public ApplicationComponent build() {
      if (applicationServicesModule == null) {
        this.applicationServicesModule = new ApplicationServicesModule();
      }
      if (okHttpClientBuilderModule == null) {
        this.okHttpClientBuilderModule = new OkHttpClientBuilderModule();
      }
      // checkBuilderRequirement throws IllegalStateException naming the missing module class. For
      // example, builder().advManagerModule(m).build() fails on ApplicationContextModule before
      // the ad module is checked.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      Preconditions.checkBuilderRequirement(advManagerModule, AdvManagerModule.class);
      return new ApplicationComponentImpl(applicationServicesModule, okHttpClientBuilderModule, applicationContextModule, advManagerModule);
    }
  }

  /**
   * Holds one provider per binding. initialize fills these fields once, during construction, and
   * after that they are only read.
   */
  private static final class ApplicationComponentImpl implements ApplicationComponent {
    private final ApplicationComponentImpl applicationComponentImpl = this;

    /**
     * The single cached OkHttpClient.Builder. The Hydra service, the base service and three view
     * models (Splashpage, IssueReader and AppNewsstand) all receive this same mutable object, so a
     * setting changed through one consumer is visible to the rest.
     */
    private Provider<OkHttpClient.Builder> provideOkHttpClientBuilderProvider;

    private Provider<HttpLoggingInterceptor> provideHttpClientLoggingInterceptorProvider;

    private Provider<HydraServiceInterface> provideHydraServiceProvider;

    private Provider<ConfigurationDB> provideConfigurationDbProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() calls ApplicationContextModule.application()
     * again.
     */
    private Provider<Application> applicationProvider;

    private Provider<HydraRepository> provideHydraRepositoryProvider;

    private Provider<BookmarksRepository> provideBookmarkRepositoryProvider;

    private Provider<FavoriteArticlesRepository> provideFavoriteArticlesRepositoryProvider;

    private Provider<AdvManager> advManagerProvider;

    private Provider<BaseServiceInterface> provideBaseServiceProvider;

    private ApplicationComponentImpl(ApplicationServicesModule applicationServicesModule,
        OkHttpClientBuilderModule okHttpClientBuilderModule,
        ApplicationContextModule applicationContextModule, AdvManagerModule advManagerModule) {

      initialize(applicationServicesModule, okHttpClientBuilderModule, applicationContextModule, advManagerModule);

    }

    /**
     * Order matters here. Each create call captures the current value of the provider fields it is
     * given, so a provider must be assigned before any line that passes it on. Moving the Hydra
     * repository line above the database line, for instance, would hand the factory a null
     * provider, and the first get() would then throw NullPointerException.
     */
    private void initialize(final ApplicationServicesModule applicationServicesModule,
        final OkHttpClientBuilderModule okHttpClientBuilderModule,
        final ApplicationContextModule applicationContextModule,
        final AdvManagerModule advManagerModule) {

      // Assigned first because the builder factory on the next line takes this provider.
      this.provideHttpClientLoggingInterceptorProvider = DoubleCheck.provider(OkHttpClientBuilderModule_ProvideHttpClientLoggingInterceptorFactory.create(okHttpClientBuilderModule));

      this.provideOkHttpClientBuilderProvider = DoubleCheck.provider(OkHttpClientBuilderModule_ProvideOkHttpClientBuilderFactory.create(okHttpClientBuilderModule, provideHttpClientLoggingInterceptorProvider));

      this.provideHydraServiceProvider = DoubleCheck.provider(ApplicationServicesModule_ProvideHydraServiceFactory.create(applicationServicesModule, provideOkHttpClientBuilderProvider));

      this.applicationProvider = ApplicationContextModule_ApplicationFactory.create(applicationContextModule);

      // Cached, so the Hydra, bookmark and favorites repositories all share one ConfigurationDB,
      // created from the Application on first use.
      this.provideConfigurationDbProvider = DoubleCheck.provider(ApplicationServicesModule_ProvideConfigurationDbFactory.create(applicationServicesModule, applicationProvider));

      // Needs the Hydra service, the database and the Application, so it must follow all three
      // assignments. It receives the uncached Application provider directly, while the service and
      // the database come through their cached providers.
      this.provideHydraRepositoryProvider = DoubleCheck.provider(ApplicationServicesModule_ProvideHydraRepositoryFactory.create(applicationServicesModule, provideHydraServiceProvider, provideConfigurationDbProvider, applicationProvider));

      this.provideBookmarkRepositoryProvider = DoubleCheck.provider(ApplicationServicesModule_ProvideBookmarkRepositoryFactory.create(applicationServicesModule, provideConfigurationDbProvider));

      this.provideFavoriteArticlesRepositoryProvider = DoubleCheck.provider(ApplicationServicesModule_ProvideFavoriteArticlesRepositoryFactory.create(applicationServicesModule, provideConfigurationDbProvider));

      // Depends only on its module, so its position in this sequence does not matter. The manager
      // is created on the first provideAdvManager() call.
      this.advManagerProvider = DoubleCheck.provider(AdvManagerModule_AdvManagerFactory.create(advManagerModule));

      // Uses the same cached builder provider as the Hydra service, so both services start from
      // one builder object.
      this.provideBaseServiceProvider = DoubleCheck.provider(ApplicationServicesModule_ProvideBaseServiceFactory.create(applicationServicesModule, provideOkHttpClientBuilderProvider));
    }

    @Override
    public void inject(SplashpageViewModel model) {
      injectSplashpageViewModel(model);
    }

    @Override
    public void inject(EPaperMainViewModel model) {
      injectEPaperMainViewModel(model);
    }

    @Override
    public void inject(IssueReaderViewModel model) {
      injectIssueReaderViewModel(model);
    }

    @Override
    public void inject(DownloadedIssuesViewModel model) {
      injectDownloadedIssuesViewModel(model);
    }

    @Override
    public void inject(EditionIssuesViewModel model) {
      injectEditionIssuesViewModel(model);
    }

    @Override
    public void inject(HiddenFragmentViewModel model) {
      // This component injects nothing into HiddenFragmentViewModel
    }

    @Override
    public void inject(SideNavViewModel model) {
      injectSideNavViewModel(model);
    }

    @Override
    public void inject(FavoriteArticlesViewModel model) {
      injectFavoriteArticlesViewModel(model);
    }

    @Override
    public void inject(ArticleViewModel model) {
      injectArticleViewModel(model);
    }

    @Override
    public void inject(MemoryManagerViewModel model) {
      injectMemoryManagerViewModel(model);
    }

    @Override
    public void inject(CheckOpenIssueViewModel model) {
      injectCheckOpenIssueViewModel(model);
    }

    @Override
    public void inject(AppNewsstandViewModel model) {
      injectAppNewsstandViewModel(model);
    }

    @Override
    public void inject(MainActivityViewModel model) {
      injectMainActivityViewModel(model);
    }

    @Override
    public void inject(ProfileViewModel model) {
      // This component injects nothing into ProfileViewModel
    }

    @Override
    public void inject(SearchArticlesViewModel model) {
      // This component injects nothing into SearchArticlesViewModel
    }

    @Override
    public void inject(WebViewViewModel model) {
      // This component injects nothing into WebViewViewModel
    }

    @Override
    public void inject(HydraRepository repository) {
      // This component injects nothing into HydraRepository
    }

    @Override
    public void inject(HydraServiceInterface hydraService) {
      // This component injects nothing into HydraServiceInterface
    }

    @Override
    public void inject(EPaperSplashpageFragment fragment) {
      // This component injects nothing into EPaperSplashpageFragment
    }

    @Override
    public void inject(AdvManager manager) {
      // This component injects nothing into AdvManager
    }

    /**
     * Every provide method reads a DoubleCheck provider, so repeated calls return the same
     * instance. The first call also builds any dependencies not yet created. For example, the
     * first provideHydraRepository() creates the interceptor, the client builder, the Hydra
     * service and the database, in that dependency order.
     */
    @Override
    public OkHttpClient.Builder provideOkHttpClientBuilder() {
      return provideOkHttpClientBuilderProvider.get();
    }

    @Override
    public HydraServiceInterface provideHydraService() {
      return provideHydraServiceProvider.get();
    }

    @Override
    public HydraRepository provideHydraRepository() {
      return provideHydraRepositoryProvider.get();
    }

    @Override
    public ConfigurationDB provideConfigurationDb() {
      return provideConfigurationDbProvider.get();
    }

    @Override
    public AdvManager provideAdvManager() {
      return advManagerProvider.get();
    }

    @Override
    public BaseServiceInterface provideBaseService() {
      return provideBaseServiceProvider.get();
    }

    /**
     * Members are set in sequence. Resolving the Hydra repository first may already create the
     * shared OkHttpClient.Builder through the Hydra service, in which case the second line
     * receives that same object. inject discards the returned instance.
     */
    private SplashpageViewModel injectSplashpageViewModel(SplashpageViewModel instance) {
      SplashpageViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      SplashpageViewModel_MembersInjector.injectOkHttpBuilder(instance, provideOkHttpClientBuilderProvider.get());
      return instance;
    }

    private EPaperMainViewModel injectEPaperMainViewModel(EPaperMainViewModel instance) {
      EPaperMainViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }

    /**
     * Three fields are set. The Hydra and bookmark repositories given here are built on the one
     * cached ConfigurationDB.
     */
    private IssueReaderViewModel injectIssueReaderViewModel(IssueReaderViewModel instance) {
      IssueReaderViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      IssueReaderViewModel_MembersInjector.injectBookmarksRepository(instance, provideBookmarkRepositoryProvider.get());
      IssueReaderViewModel_MembersInjector.injectOkHttpBuilder(instance, provideOkHttpClientBuilderProvider.get());
      return instance;
    }

    private DownloadedIssuesViewModel injectDownloadedIssuesViewModel(
        DownloadedIssuesViewModel instance) {
      DownloadedIssuesViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }

    private EditionIssuesViewModel injectEditionIssuesViewModel(EditionIssuesViewModel instance) {
      EditionIssuesViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }

    private SideNavViewModel injectSideNavViewModel(SideNavViewModel instance) {
      SideNavViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }

    private FavoriteArticlesViewModel injectFavoriteArticlesViewModel(
        FavoriteArticlesViewModel instance) {
      FavoriteArticlesViewModel_MembersInjector.injectFavoriteArticlesRepository(instance, provideFavoriteArticlesRepositoryProvider.get());
      return instance;
    }

    /**
     * Receives both the Hydra repository and the favorites repository, both backed by the single
     * cached database.
     */
    private ArticleViewModel injectArticleViewModel(ArticleViewModel instance) {
      ArticleViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      ArticleViewModel_MembersInjector.injectFavoriteArticlesRepository(instance, provideFavoriteArticlesRepositoryProvider.get());
      return instance;
    }

    private MemoryManagerViewModel injectMemoryManagerViewModel(MemoryManagerViewModel instance) {
      MemoryManagerViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }

    private CheckOpenIssueViewModel injectCheckOpenIssueViewModel(CheckOpenIssueViewModel instance) {
      CheckOpenIssueViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }

    private AppNewsstandViewModel injectAppNewsstandViewModel(
        AppNewsstandViewModel instance) {
      AppNewsstandViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      // Like the Splashpage and IssueReader view models, this one gets the same builder instance
      // that the services were built from, not a fresh copy.
      AppNewsstandViewModel_MembersInjector.injectOkHttpBuilder(instance, provideOkHttpClientBuilderProvider.get());
      return instance;
    }

    private MainActivityViewModel injectMainActivityViewModel(MainActivityViewModel instance) {
      MainActivityViewModel_MembersInjector.injectHydraRepository(instance, provideHydraRepositoryProvider.get());
      return instance;
    }
  }
}
