package co.brimevio.plus.inappmessaging.moshi

import co.brimevio.plus.inappmessaging.action.CafeBazaarRateActionJsonAdapter

import com.squareup.moshi.Moshi

/**
 * Creates the json adapter for CafeBazaar rate actions
 */
internal object CafeBazaarRateActionAdapterFactory : (Moshi) -> CafeBazaarRateActionJsonAdapter {
    /**
     * Being a function object, this can be passed wherever a Moshi-to-adapter function is
     * expected.
     */
    override fun invoke(moshi: Moshi): CafeBazaarRateActionJsonAdapter = CafeBazaarRateActionJsonAdapter(moshi)
}
