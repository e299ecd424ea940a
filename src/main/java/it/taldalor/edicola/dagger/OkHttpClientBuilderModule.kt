/*
 * Supplies the single OkHttpClient builder that both Retrofit services are built from. It routes
 * cookies through the WebView CookieManager, follows redirects and attaches HTTP logging.
 */
package it.taldalor.edicola.dagger

import android.webkit.CookieManager
import dagger.Module
import dagger.Provides
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.services.CustomCookieJar
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Module
class OkHttpClientBuilderModule {

    @Provides
    @Singleton
    fun provideOkHttpClientBuilder(interceptor: HttpLoggingInterceptor): OkHttpClient.Builder {
        // The builder is mutable and shared as a singleton, so any change a caller makes to it
        // carries into clients built afterwards.
        return OkHttpClient()
            .newBuilder()
            .cookieJar(CustomCookieJar(CookieManager.getInstance()))
            .addInterceptor(interceptor)
            .followRedirects(true)
            .followSslRedirects(true)
    }

    @Provides
    @Singleton
    fun provideHttpClientLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor()
            .apply {
                // Without the debug flag, the interceptor keeps its default level and logs
                // nothing.
                if (DSApplication.settings.DEBUG_HTTP_REQUESTS) {
                    level = HttpLoggingInterceptor.Level.BODY
                }
            }
    }
}
