package co.brimevio.plus.logcollection.storage

import androidx.room.Entity
import androidx.room.PrimaryKey
import co.brimevio.plus.logcollection.network.LogError

/**
 * A [LogEntity] holds log data to be stored in the database.
 */
@Entity(tableName = "logs")
data class LogEntity(

    /**
     * Auto-generated id for the log entry.
     */
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0,

    /**
     * Log's message
     */
    @JvmField var message: String? = "",

    /**
     * Time of logging
     */
    @JvmField var time: Long,

    /**
     * Log tags
     */
    @JvmField var tags: List<String>? = emptyList(),

    /**
     * Log level
     */
    @JvmField var level: String,

    /**
     * Error data, if applicable
     */
    @JvmField var error: LogError? = null,

    /**
     * Additional log data
     */
    @JvmField var logData: Map<String, String>? = emptyMap(),

    /**
     * Is this log sent to server
     */
    @JvmField var isSent: Boolean = false
) {
    /**
     * With id 0, Room assigns the key on insert. New rows default to isSent=false, so the unsent
     * queries pick them up.
     */
    companion object {
        /**
         * The maximum number of unsent log entries fetched at once.
         */
        const val BATCH_SIZE = 40
    }
}
