/*
 * Declares an empty Dagger module that HmsComponent lists among its modules.
 */
package co.brimevio.plus.hms.component

import dagger.Module

@Module
class HmsModule {

}
