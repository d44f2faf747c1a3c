package com.syrivan.mdvrfms

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.syrivan.mdvrfms.services.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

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
        SessionManager(driver.app).userId = "101"
        driver.server.fleet.minAppVersionCode = 15
        driver.launcher()
        assertEquals("Update Required!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals("", SessionManager(driver.app).userId)
        assertNull(driver.next())
    }

    @Test
    fun noConnectionShowsPanelAndTryAgainRetries() {
        val cm = shadowOf(driver.app.getSystemService(ConnectivityManager::class.java))
        val network = driver.app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        val splash = driver.launcher()
        val panel = splash.findViewById<View>(R.id.layout_no_internt_connection)
        assertEquals(View.VISIBLE, panel.visibility)
        cm.setActiveNetworkInfo(network)
        splash.findViewById<View>(R.id.card_try_again).performClick()
        driver.settle()
        assertEquals(View.GONE, panel.visibility)
        assertTrue(driver.next() is ClientLogin)
    }

    @Test
    fun laterStartLogsInAgain() {
        driver.login()
        assertTrue(driver.start() is HomeActivity)
        driver.server.fleet.users[0].password = "changed"
        assertTrue(driver.start() is ClientLogin)
    }

    @Test
    fun pushOpensItsAlert() {
        driver.login()
        val push = { id: String -> driver.launch(Splash::class.java, Intent(driver.app, Splash::class.java)
            .putExtra("message", """{"title":"Alert","message":"x|$id|y"}""")); driver.next() }
        val locate = push("501")!!
        assertEquals("alertsFCM", locate.intent.getStringExtra("from"))
        assertTrue(locate is LocateVehicle && SessionManager(driver.app).alertDetails.contains("\"KA01AB1001\""))
        assertTrue(push("999") is HomeActivity)
    }
}
