/*
 * Checks that the launcher intent resolves to Splash and that Splash shows the app's version name.
 */
package com.syrivan.mdvrfms

import android.content.pm.PackageManager
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun launcherStartsSplashShowingVersion() {
        val app = RuntimeEnvironment.getApplication()
        // Grants every permission the manifest requests before launch, so the screen is set up
        // without any permission being denied.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(Splash::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(Splash::class.java, Intent(launch)).setup().get()
        assertEquals("Version: 1.2.14", splash.findViewById<TextView>(R.id.version_name).text.toString())
    }
}
