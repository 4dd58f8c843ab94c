package co.brimevio.plus.fcm

import com.squareup.moshi.Moshi

/**
 * A function object so it can be passed wherever a Moshi builder configurator is taken.
 */
internal object MoshiAdapterRegistrar : (Moshi.Builder) -> Unit {
    /**
     * @param builder A moshi Builder to add adapters to
     */
    override fun invoke(builder: Moshi.Builder) {
        builder.add(FirebaseCredentialsAdapterFactory)
    }

}
