/*
 * Checks how the app starts through Splash: a fresh install ends on ClientLogin, and a server
 * minimum version above the app's shows an update dialog and clears the stored user. Granting the
 * permission prompt starts exactly one screen, and a failed connection shows a panel whose retry
 * button tries again. A later start logs in again with what was stored, and a push message opens
 * the alert it names. Each test builds its own AppDriver, which points URLs.PRODUCTION_URL at a
 * fresh stub server and grants the manifest's permissions; stop() undoes that after each test.
 */
package com.syrivan.mdvrfms

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.URLs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.ServerSocket

/** Job 1 (first start), job 4 (a later start) and job 5 (opening from a push). */
@RunWith(RobolectricTestRunner::class)
class EntryTest {
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun firstStartOpensClientLogin() {
        assertTrue(driver.start() is ClientLogin)
    }

    @Test
    fun serverMinimumAboveAppCodeAsksForUpdateAndClearsSession() {
        // A stored user id lets the test see the update path clear it to "".
        SessionManager(driver.app).userId = "101"
        // The test needs this minimum to exceed the app's own version code.
        driver.server.fleet.minAppVersionCode = 15
        driver.launcher()
        assertEquals("Update Required!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals("", SessionManager(driver.app).userId)
        // Nothing is started after the dialog, so the user stays on Splash.
        assertNull(driver.next())
    }

    @Test
    fun grantingThePromptStartsTheAppOnce() {
        val permissions = driver.app.packageManager.getPackageInfo(driver.app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        // Denied first, so Splash asks for them instead of going on.
        shadowOf(driver.app).denyPermissions(*permissions)
        // Built by hand instead of with launch(), so the activity can be paused and resumed around
        // the permission result.
        val splash = Robolectric.buildActivity(Splash::class.java, driver.app.packageManager.getLaunchIntentForPackage(driver.app.packageName)).setup()
        val prompt = shadowOf(splash.get()).lastRequestedPermission
        driver.grantPermissions()
        splash.pause()
        // An IntArray of zeros reports every permission as PERMISSION_GRANTED, which is 0; the
        // shadow grant comes first so later permission checks also pass.
        splash.get().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, IntArray(prompt.requestedPermissions.size))
        splash.resume()
        driver.settle()
        // Drains every started intent: exactly one ClientLogin means the result and the resume do
        // not both start the app.
        assertEquals(listOf(ClientLogin::class.java.name), generateSequence { shadowOf(driver.app).nextStartedActivity }.mapNotNull { it.component?.className }.toList())
    }

    @Test
    fun noConnectionOrServerErrorShowsPanelAndTryAgainRetries() {
        val splash = offline(driver) { driver.launcher() }
        val panel = splash.findViewById<View>(R.id.layout_no_internt_connection)
        assertEquals(View.VISIBLE, panel.visibility)
        // A port from a socket that is already closed should have no listener, so the retry fails
        // and the panel stays up.
        URLs.PRODUCTION_URL = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        splash.findViewById<View>(R.id.card_try_again).performClick()
        driver.settle()
        assertEquals(View.VISIBLE, panel.visibility)
        // Back on the stub server, the retry succeeds, hides the panel and goes on to ClientLogin.
        URLs.PRODUCTION_URL = driver.server.url
        splash.findViewById<View>(R.id.card_try_again).performClick()
        driver.settle()
        assertEquals(View.GONE, panel.visibility)
        assertTrue(driver.next() is ClientLogin)
    }

    @Test
    fun laterStartLogsInAgain() {
        // After one full login, a new start goes straight to HomeActivity using what the app
        // stored.
        driver.login()
        assertTrue(driver.start() is HomeActivity)
        // A server-side password change makes the stored login fail, so the next start lands on
        // ClientLogin.
        driver.server.fleet.users[0].password = "changed"
        assertTrue(driver.start() is ClientLogin)
    }

    @Test
    fun pushOpensItsAlert() {
        driver.login()
        // Each push launches Splash with a JSON "message" extra and answers the screen it starts.
        // 501 in the middle of the bar-separated text opens LocateVehicle, while 999 or a text
        // without bars opens HomeActivity.
        val push = { text: String -> driver.launch(Splash::class.java, Intent(driver.app, Splash::class.java)
            .putExtra("message", """{"title":"Alert","message":"$text"}""")); driver.next() }
        val locate = push("x|501|y")!!
        assertEquals("alertsFCM", locate.intent.getStringExtra("from"))
        // The opened alert's details are kept in the session and name KA01AB1001.
        assertTrue(locate is LocateVehicle && SessionManager(driver.app).alertDetails.contains("\"KA01AB1001\""))
        assertTrue(push("x|999|y") is HomeActivity)
        assertTrue(push("no alert id") is HomeActivity)
    }
}
