/*
 * Supplies an HttpLoggingInterceptor to the dependency graph by calling
 * OkHttpClientBuilderModule.provideHttpClientLoggingInterceptor. get() goes through the static
 * helper, which rejects a null result.
 */
package it.taldalor.edicola.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides the {@link HttpLoggingInterceptor} from {@link OkHttpClientBuilderModule}.
 */
public final class OkHttpClientBuilderModule_ProvideHttpClientLoggingInterceptorFactory
        implements Factory<HttpLoggingInterceptor> {

    /**
     * get() caches nothing, so each call reaches the module method again.
     */
    private final OkHttpClientBuilderModule module;

    public OkHttpClientBuilderModule_ProvideHttpClientLoggingInterceptorFactory(
            OkHttpClientBuilderModule module) {
        this.module = module;
    }

    @Override
    public HttpLoggingInterceptor get() {
        return provideHttpClientLoggingInterceptor(this.module);
    }

    public static OkHttpClientBuilderModule_ProvideHttpClientLoggingInterceptorFactory create(
            OkHttpClientBuilderModule module) {
        return new OkHttpClientBuilderModule_ProvideHttpClientLoggingInterceptorFactory(module);
    }

    public static HttpLoggingInterceptor provideHttpClientLoggingInterceptor(
            OkHttpClientBuilderModule instance) {
        // checkNotNullFromProvides throws a NullPointerException if the module method returns
        // null, so callers never receive null.
        return Preconditions.checkNotNullFromProvides(instance.provideHttpClientLoggingInterceptor());
    }
}
