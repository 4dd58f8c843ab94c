/*
 * Declares an empty Dagger module that contributes no bindings of its own to
 * InAppMessagingComponent.
 */
package co.brimevio.plus.inappmessaging.component

import dagger.Module

@Module
internal class InAppMessagingModule
