package co.brimevio.plus.inappmessaging.moshi

import co.brimevio.plus.inappmessaging.action.UserActivityActionJsonAdapter

import com.squareup.moshi.Moshi

/**
 * Creates the json adapter for user activity actions
 */
internal object UserActivityActionAdapterFactory : (Moshi) -> UserActivityActionJsonAdapter {
    /**
     * Creates a separate adapter each time, tied to the supplied Moshi instance.
     */
    override fun invoke(moshi: Moshi): UserActivityActionJsonAdapter = UserActivityActionJsonAdapter(moshi)
}
