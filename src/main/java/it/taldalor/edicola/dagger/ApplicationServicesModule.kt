/*
 * Builds the network services and data repositories for the Dagger graph. Both Retrofit services
 * read their base URL from DSApplication.settings, so those settings must be loaded before the
 * first injection. Each service builds its own OkHttpClient from the shared builder. The
 * repositories all receive the same database instance.
 */
package it.taldalor.edicola.dagger

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.repositories.BookmarksRepository
import it.taldalor.edicola.repositories.FavoriteArticlesRepository
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.services.BaseServiceInterface
import it.taldalor.edicola.services.HydraServiceInterface
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class ApplicationServicesModule {

    @Provides
    @Singleton
    fun provideBaseService(okHttpClientBuilder: OkHttpClient.Builder): BaseServiceInterface {
        // Lenient Gson accepts malformed JSON, such as unquoted names, instead of failing the
        // call.
        val gson: Gson = GsonBuilder().setLenient().create()
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(DSApplication.settings.hydraServiceUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClientBuilder.build())
            .build()
        return retrofit.create(BaseServiceInterface::class.java)
    }

    @Provides
    @Singleton
    fun provideHydraService(okHttpClientBuilder: OkHttpClient.Builder): HydraServiceInterface {
        val gson: Gson = GsonBuilder().setLenient().create()
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(DSApplication.settings.hydraServiceUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClientBuilder.build())
            .build()
        return retrofit.create(HydraServiceInterface::class.java)
    }

    @Provides
    @Singleton
    fun provideConfigurationDb(app: Application): ConfigurationDB {
        // The !! throws if getInstance returns null, which fails the whole injection rather than
        // passing a null database onward.
        return ConfigurationDB.getInstance(app)!!
    }

    @Provides
    @Singleton
    fun provideHydraRepository(
        hydraServiceInterface: HydraServiceInterface,
        db: ConfigurationDB?,
        app: Application
    ): HydraRepository {
        return HydraRepository(hydraServiceInterface, db, app)
    }

    @Provides
    @Singleton
    fun provideBookmarkRepository(db: ConfigurationDB?): BookmarksRepository {
        return BookmarksRepository(db)
    }

    @Provides
    @Singleton
    fun provideFavoriteArticlesRepository(db: ConfigurationDB?): FavoriteArticlesRepository {
        return FavoriteArticlesRepository(db)
    }
}
