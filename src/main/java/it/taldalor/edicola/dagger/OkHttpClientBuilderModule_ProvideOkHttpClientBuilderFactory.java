/*
 * Supplies an OkHttpClient.Builder by first taking an HttpLoggingInterceptor from a provider and
 * then passing it to OkHttpClientBuilderModule.provideOkHttpClientBuilder. get() resolves the
 * interceptor, then the static helper calls the module and rejects a null builder.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides the {@link OkHttpClient.Builder} from {@link OkHttpClientBuilderModule}.
 */
public final class OkHttpClientBuilderModule_ProvideOkHttpClientBuilderFactory implements Factory<OkHttpClient.Builder> {

    private final OkHttpClientBuilderModule module;
    /**
     * This provider is resolved lazily. get() asks it for an interceptor on each call, so the
     * dependency is obtained only when a builder is requested.
     */
    private final javax.inject.Provider<HttpLoggingInterceptor> interceptorProvider;

    public OkHttpClientBuilderModule_ProvideOkHttpClientBuilderFactory(
            OkHttpClientBuilderModule module,
            javax.inject.Provider<HttpLoggingInterceptor> interceptorProvider) {
        this.module = module;
        this.interceptorProvider = interceptorProvider;
    }

    @Override
    public OkHttpClient.Builder get() {
        // The interceptor is fetched before the module method runs because it is that method's
        // argument.
        return provideOkHttpClientBuilder(this.module, interceptorProvider.get());
    }

    public static OkHttpClientBuilderModule_ProvideOkHttpClientBuilderFactory create(
            OkHttpClientBuilderModule module,
            javax.inject.Provider<HttpLoggingInterceptor> interceptorProvider) {
        return new OkHttpClientBuilderModule_ProvideOkHttpClientBuilderFactory(module,
                interceptorProvider);
    }

    public static OkHttpClient.Builder provideOkHttpClientBuilder(OkHttpClientBuilderModule instance,
            HttpLoggingInterceptor interceptor) {
        // If the module returns a null builder, this line throws a NullPointerException instead of
        // passing null to the caller.
        return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClientBuilder(interceptor));
    }
}
