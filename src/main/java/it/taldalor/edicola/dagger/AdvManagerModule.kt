/*
 * Dagger module that builds a single AdvManager per Singleton-scoped component from the Context
 * and ad provider type given to its constructor.
 */
package it.taldalor.edicola.dagger

import android.content.Context
import dagger.Module
import dagger.Provides
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.utils.AdvManager
import javax.inject.Singleton

@Module
class AdvManagerModule(
    val context: Context,
    val providerType: BannerAdvFactory.AdvProviderType
) {
    @Provides
    @Singleton
    fun advManager(): AdvManager {
        return AdvManager(context, providerType)
    }
}
