/*
 * Declares the Dagger graph for the app, with five modules supplying its bindings. The inject
 * methods fill the injected fields of objects created elsewhere, such as view models and a
 * fragment. The provide methods let code outside the graph pull shared instances. Because the
 * component is annotated Singleton, each provider marked Singleton yields one instance per
 * component instance. The app must therefore keep a single component for these objects to be
 * app-wide.
 */
package it.taldalor.edicola.dagger

import dagger.Component
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.services.BaseServiceInterface
import it.taldalor.edicola.services.HydraServiceInterface
import it.taldalor.edicola.ui.fragments.EPaperSplashpageFragment
import it.taldalor.edicola.utils.AdvManager
import it.taldalor.edicola.viewmodels.AppNewsstandViewModel
import it.taldalor.edicola.viewmodels.ArticleViewModel
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import it.taldalor.edicola.viewmodels.DownloadedIssuesViewModel
import it.taldalor.edicola.viewmodels.EPaperMainViewModel
import it.taldalor.edicola.viewmodels.EditionIssuesViewModel
import it.taldalor.edicola.viewmodels.FavoriteArticlesViewModel
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel
import it.taldalor.edicola.viewmodels.IssueReaderViewModel
import it.taldalor.edicola.viewmodels.MainActivityViewModel
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel
import it.taldalor.edicola.viewmodels.ProfileViewModel
import it.taldalor.edicola.viewmodels.SearchArticlesViewModel
import it.taldalor.edicola.viewmodels.SideNavViewModel
import it.taldalor.edicola.viewmodels.SplashpageViewModel
import it.taldalor.edicola.viewmodels.WebViewViewModel
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Component(
    modules = [
        ApplicationServicesModule::class,
        OkHttpClientBuilderModule::class,
        ApplicationContextModule::class,
        AdvManagerModule::class,
        ContextModule::class
    ]
)
@Singleton
interface ApplicationComponent {

    /**
     * Each inject overload names a concrete type. Dagger injects members according to the declared
     * parameter type, so a subclass passed here gets only the fields of the named type.
     */
    fun inject(appNewsstandViewModel: AppNewsstandViewModel)

    fun inject(articleViewModel: ArticleViewModel)

    fun inject(checkOpenIssueViewModel: CheckOpenIssueViewModel)

    fun inject(downloadedIssuesViewModel: DownloadedIssuesViewModel)

    fun inject(eEpaperMainViewModel: EPaperMainViewModel)

    fun inject(editionIssuesViewModel: EditionIssuesViewModel)

    fun inject(favoriteArticlesViewModel: FavoriteArticlesViewModel)

    fun inject(hiddenFragmentViewModel: HiddenFragmentViewModel)

    fun inject(issueReaderViewModel: IssueReaderViewModel)

    fun inject(mainActivityViewModel: MainActivityViewModel)

    fun inject(memoryManagerViewModel: MemoryManagerViewModel)

    fun inject(profileViewModel: ProfileViewModel)

    fun inject(searchArticlesViewModel: SearchArticlesViewModel)

    fun inject(sideNavViewModel: SideNavViewModel)

    fun inject(splashpageViewModel: SplashpageViewModel)

    fun inject(webViewViewModel: WebViewViewModel)

    fun inject(hydraServiceInterface: HydraServiceInterface)

    fun inject(hydraRepository: HydraRepository)

    fun inject(eEpaperSplashpageFragment: EPaperSplashpageFragment)

    fun inject(advManager: AdvManager)

    /**
     * These methods return the same Singleton-scoped objects that injection hands out. For
     * example, provideHydraService returns the same service instance that HydraRepository
     * receives.
     */
    fun provideBaseService(): BaseServiceInterface

    fun provideOkHttpClientBuilder(): OkHttpClient.Builder

    fun provideHydraService(): HydraServiceInterface

    fun provideConfigurationDb(): ConfigurationDB

    fun provideHydraRepository(): HydraRepository

    fun provideAdvManager(): AdvManager
}
