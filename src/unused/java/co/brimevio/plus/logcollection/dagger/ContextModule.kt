package co.brimevio.plus.logcollection.dagger

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Inject

/**
 * Binds the Context supplied when the component is built.
 */
@Module
class ContextModule @Inject constructor (val context: Context) {
    @Provides
    fun provideContext(): Context = context
}
