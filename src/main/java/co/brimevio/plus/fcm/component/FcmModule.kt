/*
 * Empty Dagger module that the factories take as a constructor argument.
 */
package co.brimevio.plus.fcm.component

import dagger.Module

@Module
class FcmModule
