/*
 * Dagger module that hands out the Application passed to its constructor wherever an Application
 * is injected.
 */
package it.taldalor.edicola.dagger

import android.app.Application
import dagger.Module
import dagger.Provides

@Module
class ApplicationContextModule(private val application: Application) {

    @Provides
    fun application(): Application = application
}
