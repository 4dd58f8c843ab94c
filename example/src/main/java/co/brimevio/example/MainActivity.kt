/*
 * Gives the host app a single activity whose whole content is one TextView, so the SDK has a
 * screen to draw over.
 */
package co.brimevio.example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/** The host app's one screen: the SDK shows its in-app messages on top of it. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Host app" })
    }
}
