package co.brimevio.plus.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * If app has given permission, "toDo" will be executed otherwise "notToDo" will be executed
 */
inline fun ifHasPermission(context: Context, permission: String, toDo: () -> Unit, notToDo: (permission: String) -> Unit) {
    if (PermissionChecker.hasPermission(context, permission)) {
        toDo()
    } else {
        // Only this branch receives the permission string, which was found not granted.
        notToDo(permission)
    }
}

object PermissionChecker {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
