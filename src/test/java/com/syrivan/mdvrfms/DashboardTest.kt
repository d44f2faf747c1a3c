/*
 * Logs in through AppDriver and checks the home screen: the dashboard rows built from the stub
 * server's vehicle statuses, one row's colour swatch, a row tap that sets HomeActivity's selected
 * list type and opens the pie-chart list, and the drawer's targets and exit dialog. Each test gets
 * its own driver, and stop() after each test undoes the scheduler and executor overrides and stops
 * the server.
 */
package com.syrivan.mdvrfms

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, on a free port
     * and with fresh stub data.
     */
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun rowsShowTheServersCountsAndATapOpensThatList() {
        // Edits one stub vehicle before login, so the Moving count of 3 below includes it.
        driver.server.fleet.vehicles.first { it["vehicleno"] == "KA01AB1003" }["vehiclestatus"] = "Moving"
        val home = driver.login() as HomeActivity
        val rows = home.findViewById<RecyclerView>(R.id.recycler_dashboard)
        // Pairs each of the first six rows' status label with its count, so one assertion checks
        // labels, order and counts together.
        val shown = (0 until 6).map { rows.row(it) }.map {
            "${it.findViewById<TextView>(R.id.lstTxtStatus).text} ${it.findViewById<TextView>(R.id.lstTxtNoOfVehicle).text}"
        }
        assertEquals(listOf("Moving 3", "Idle 0", "Stopped 1", "Inactive 1", "Out of Service 1", "Not Polling 1"), shown)
        // Row 2 is Stopped; the cast fails unless its swatch background is a plain ColorDrawable.
        val swatch = rows.row(2).findViewById<TextView>(R.id.btnListColor)
        assertEquals(Color.parseColor("#C62828"), (swatch.background as ColorDrawable).color)
        // Row 4 is Out of Service; its tap stores "IO" in HomeActivity's static field before the
        // next screen is launched.
        rows.row(4).performClick()
        assertEquals("IO", HomeActivity.mSeletedListtype)
        assertTrue(driver.next() is PieChartVehicleDetails)
    }

    @Test
    fun drawerReachesEachScreenAndBackAsksBeforeExit() {
        val home = driver.login()
        // The started intent is read straight from the shadow, so each target screen is checked
        // without being launched.
        mapOf(R.id.nav_track to TrackActivity::class, R.id.nav_alerts to Alerts::class, R.id.nav_dynamic to Dynamic::class,
            R.id.nav_video to LiveVideoList::class, R.id.nav_setting to SettingActivity::class).forEach { (item, screen) ->
            home.findViewById<NavigationView>(R.id.nav_view_home).menu.performIdentifierAction(item, 0)
            assertEquals(screen.java.name, shadowOf(driver.app).nextStartedActivity.component!!.className)
        }
        // The default user does not see the TM status item; LoginTest has a user who does.
        assertFalse(home.findViewById<NavigationView>(R.id.nav_view_home).menu.findItem(R.id.nav_tmstatus).isVisible)
        // Back alone leaves the activity running; only the dialog's positive button finishes it.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)
    }
}
