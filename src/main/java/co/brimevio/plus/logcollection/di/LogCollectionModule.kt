/*
 * Dagger module holding the Context given to its injected constructor.
 */
package co.brimevio.plus.logcollection.di

import android.content.Context
import dagger.Module
import javax.inject.Inject

@Module
internal class LogCollectionModule @Inject constructor(val context: Context)
