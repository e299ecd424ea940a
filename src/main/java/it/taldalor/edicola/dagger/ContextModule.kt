/*
 * An empty Dagger module that declares no provider methods.
 */
package it.taldalor.edicola.dagger

import dagger.Module

@Module
class ContextModule
