package co.brimevio.plus.logcollection.dagger

import android.content.Context
import dagger.Module
import javax.inject.Inject

/**
 * Has no provider methods; it only carries the Context supplied when the component is built.
 */
@Module
class ContextModule @Inject constructor (val context: Context)
