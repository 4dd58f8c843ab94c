/*
 * Calls ifHasPermission twice around a Robolectric permission grant. It expects the refusal branch
 * first, given the permission name, and then the granted branch.
 */
package co.brimevio.plus.utils

import android.Manifest
import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionCheckerTest {
    @Test
    fun ifHasPermissionRunsTheBranchOfTheGrant() {
        val app: Application = RuntimeEnvironment.getApplication()
        val ran = mutableListOf<String>()
        val check = { ifHasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION, { ran += "granted" }, { ran += "refused $it" }) }
        check()
        // The Robolectric application starts without this permission, so the first check must
        // refuse.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        check()
        assertEquals(listOf("refused ${Manifest.permission.ACCESS_FINE_LOCATION}", "granted"), ran)
    }
}
