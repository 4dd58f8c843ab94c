/*
 * Exposes a config flag that forces log collection on, false by default.
 */
package co.brimevio.plus.logcollection

import co.brimevio.plus.internal.BrimevioConfig

val BrimevioConfig.logCollectionForceEnabled: Boolean
   get() = getBoolean("log_collection_force_enabled", false)
