/*
 * Reads the "log_collection_force_enabled" config flag, which defaults to false.
 */
package co.brimevio.plus.logcollection

import co.brimevio.plus.internal.BrimevioConfig

fun BrimevioConfig.isLogCollectionForced(): Boolean =
    this.getBoolean("log_collection_force_enabled", false)
