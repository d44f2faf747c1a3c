/*
 * Covers leaving a session: logout from the drawers of Dynamic, Track and the dashboard,
 * back-press exit from Dynamic, and switching client from Settings. Each logout goes through the
 * drawer item and a confirmation dialog, after which UserLogin must open while the client choice
 * survives. The server's token map shows whether the logout also unregistered the push token.
 */
package com.syrivan.mdvrfms

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** Job 6 (logout and exit from a drawer screen) and job 7 (settings: switch client). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Lazy, so only tests that touch it pay for a login and the drawer hop, and every use within
     * one test gets the same Dynamic instance.
     */
    private val dynamic by lazy { driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_dynamic)!! }

    /** Logs out from the drawer of [screen] (NavigationView [nav]) as a user does; answers the screen it opens. */
    private fun logoutFrom(screen: Activity = dynamic, nav: Int = R.id.nav_view_dynamic): Activity? {
        driver.drawer(screen, nav, R.id.nav_logout)
        // Confirms the logout dialog with its positive button, so that dialog must be the latest
        // one shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle()
        return driver.next()
    }

    @Test
    fun logoutWithFcmCallsServerAndKeepsTheClientForTheNextUser() {
        SessionManager(driver.app).fcmToken = "token-1"
        val userLogin = logoutFrom()!!
        assertTrue(userLogin is UserLogin && dynamic.isFinishing)
        // The logout removed the old user's token from the server, yet the token stays on the
        // device for the next login.
        assertFalse("101" in driver.server.fleet.tokens)
        val home = driver.fill(userLogin, R.id.edt_user_name_login, R.id.edt_user_password_login, R.id.btn_user_login, "suresh", "suresh123")!!
        assertTrue(home.findViewById<NavigationView>(R.id.nav_view_home).menu.findItem(R.id.nav_video).isVisible)
        // Logging in as the next user registers the same device token under that user's id.
        assertEquals("token-1", driver.server.fleet.tokens["102"])
    }

    @Test
    fun logoutWithoutFcmKeepsOnlyTheClient() {
        // With push turned off for the client, the logout must still clear only the user while
        // keeping the server URL and the client-login flag.
        driver.server.fleet.clients[0]["fcmenabled"] = "0"
        assertTrue(logoutFrom() is UserLogin)
        val prefs = AppUtils(driver.app)
        assertEquals(driver.server.url, prefs.getSharedPrefernce("baseUrl"))
        assertEquals("true", prefs.getSharedPrefernce("isClientLogin"))
        assertEquals("", prefs.getSharedPrefernce("userId"))
    }

    @Test
    fun logoutWithFcmFromTrackClosesIt() {
        val track = openTrack(driver)
        assertTrue(logoutFrom(track, R.id.nav_view_track) is UserLogin && track.isFinishing)
    }

    @Test
    fun logoutFromDashboard() {
        driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_logout)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(driver.next() is UserLogin)
        assertFalse("101" in driver.server.fleet.tokens)
    }

    @Test
    fun backOnDynamicExits() {
        val dynamic = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_dynamic)!!
        dynamic.onBackPressed()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(dynamic.isFinishing)
    }

    @Test
    fun switchClientOpensClientLoginNowAndNextStart() {
        val setting = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_setting)!!
        setting.findViewById<View>(R.id.btn_switch_client).performClick()
        assertTrue(driver.next() is ClientLogin)
        // A fresh start must also land on ClientLogin, so the switch outlasts this screen.
        assertTrue(driver.start() is ClientLogin)
    }
}
