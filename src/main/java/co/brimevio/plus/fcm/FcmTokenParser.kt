/*
 * Reads brimevio_token from the manifest, Base64-decodes it and splits it on '#' or '@' into at
 * least three fields. parseToken checks each field's shape and a checksum computed by validate,
 * throwing BrimevioManifestException on any failure. It then stores the sender id and, when three
 * more well-formed fields follow, the app id, API key and secret. The two boolean flags are read
 * once at construction, while the string fields start null and are filled only by parseToken.
 */
package co.brimevio.plus.fcm

import android.util.Base64
import co.brimevio.plus.AppManifest
import co.brimevio.plus.BrimevioManifestException
import co.brimevio.plus.utils.log.Plog
import javax.inject.Inject

/**
 * Reads brimevio_token from the manifest and fills senderId, plus appId, apiKey and apiSecret when
 * the token carries them.
 */
class FcmTokenParser @Inject constructor(private val appManifest: AppManifest) {
    internal val useDefaultFirebase = appManifest.readBoolean(USE_DEFAULT_FIREBASE)

    /**
     * Assigned only after every check in parseToken passes.
     */
    internal var senderId: String? = null
    internal var appId: String? = null
    internal var apiSecret: String? = null
    internal var apiKey: String? = null
    internal var dynamicPreferred = appManifest.readBoolean(DYNAMIC_PREFERRED)

    /**
     * Parse the encoded brimevio token and extract
     * firebase tokens and sender id from it
     * This method also validates the brimevio_token
     */
    internal fun parseToken() {
        val brimevioToken = appManifest.readString(BRIMEVIO_TOKEN_KEY)

        if (useDefaultFirebase) {
            Plog.warn(TAG, "Using Default firebase (Enabled from manifest). The default project and the project passed to Brimevio console must be identical.\nOtherwise, you can not connect to Brimevio servers.")
        }

        // A malformed Base64 string becomes empty, which splits into a single field and so fails
        // the size check below.
        val stringToSplit = try {
            String(Base64.decode(brimevioToken, Base64.NO_WRAP), Charsets.UTF_8)
        } catch (ex: Exception) {
            ""
        }

        val parts = stringToSplit.split("#", "@")
        if (parts.size < 3) {
            throw BrimevioManifestException("Invalid brimevio_token provided in application manifest [Parts]")
        }

        if (!parts[0].matches(Regex("^[a-zA-Z0-9.]+$"))) {
            throw BrimevioManifestException("Invalid brimevio_token provided in application manifest [Parts]")
        }

        // Must be exactly three lowercase letters, the same shape as the tag that validate
        // produces.
        if (!parts[1].matches(Regex("^[a-z][a-z][a-z]$"))) {
            throw BrimevioManifestException("Invalid brimevio_token provided in application manifest [Parts]")
        }

        if (!parts[2].matches(Regex("^[0-9]+$"))) {
            throw BrimevioManifestException("Invalid brimevio_token provided in application manifest [Parts]")
        }

        if (!validate(parts[0], parts[1])) {
            throw BrimevioManifestException("Invalid brimevio_token provided in application manifest [Validation]")
        }

        senderId = parts[2]

        // The extra fields are all-or-nothing: if any of them is missing or malformed, none is
        // assigned and any earlier values remain.
        if (parts.size >= 6 &&
            parts[3].matches(Regex("^[a-zA-Z0-9_:=-]+$")) &&
            parts[4].matches(Regex("^[a-zA-Z0-9_:=-]+$")) &&
            parts[5].matches(Regex("^[a-zA-Z0-9_:=-]+$"))) {
            appId = parts[3]
            apiKey = parts[4]
            apiSecret = parts[5]
        }
    }

    /**
     * Cuts token into three runs, with the last run taking the remainder, sums the character codes
     * of each run and maps each sum mod 26 to a letter counted from 'a'. For "abcdef", "ab" sums
     * to 195, giving 'n'; "cd" sums to 199, giving 'r'; and "ef" sums to 203, giving 'v'. The tag
     * must therefore be "nrv".
     */
    private fun validate(token: String, tag: String): Boolean {
        val tokenLength = token.length
        val partSize = tokenLength / 3

        var res = ""
        for (i in 0..2) {
            var s = 0
            val start = i * partSize
            val end = if (i == 2) tokenLength else start + partSize
            token.subSequence(start, end).forEach { s += it.toByte() }
            res += (97 + (s % 26)).toChar()
        }

        return res == tag
    }

    companion object {
        private const val TAG = "FCM"
        private const val BRIMEVIO_TOKEN_KEY = "brimevio_token"
        private const val USE_DEFAULT_FIREBASE = "brimevio_use_default_firebase"
        private const val DYNAMIC_PREFERRED = "brimevio_fcm_dynamic_preferred"
    }
}
