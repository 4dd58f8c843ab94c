/*
 * Room row for the logs table: id is generated on insert, time is compared with milliseconds from
 * TimeUtils, and tags, error and logData are stored as JSON text.
 */
package co.brimevio.plus.logcollection.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import co.brimevio.plus.logcollection.network.LogError

@Entity(tableName = "logs")
data class LogEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    var message: String?,
    var time: Long,
    var tags: MutableList<String>?,
    var level: String,
    var error: LogError?,
    var logData: MutableMap<String, String?>?,
    var isSent: Boolean
)
