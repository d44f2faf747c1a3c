/*
 * Checks the Recent Alerts screen against the driver's server data: counts in the title, search by
 * driver or vehicle number, the type filter dialog, tapping a row, and paging with load more. Each
 * test opens alerts from the home drawer after login and reads the adapter's dataSet to see which
 * rows are shown. Load more replaces the page rather than appending to it, and an empty follow-up
 * page keeps the current rows.
 */
package com.syrivan.mdvrfms

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import adapter.AlertsAdapter
import com.syrivan.mdvrfms.services.SessionManager
import model.AlertsModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Row i of a list, scrolled into view. */
fun RecyclerView.row(i: Int): View {
    // Without idling the main looper, the scrolled-to row may not be laid out yet, and
    // findViewHolderForAdapterPosition returns null.
    scrollToPosition(i)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun dialogButton(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    // Lets work posted by the button's handler run before the test checks its effect.
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    private val driver = AppDriver()
    @After fun stop() = driver.stop()

    private fun open() = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_alerts)!!
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.alerts_list_recyclerview)
    private fun shown(a: Activity) = (list(a).adapter as AlertsAdapter).dataSet.map { it.vehicleno }
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.toolbar_text).text.toString()

    @Test
    fun listSearchAndTapOpensLocate() {
        // A "-" driver name is shown as "NA", as the check on rows[2] confirms.
        driver.server.fleet.vehicles[3]["drivername"] = "-"
        val alerts = open()
        // The count title has a space before the parenthesis here, while after a search it reads
        // "Recent Alerts( 1 )" without one.
        assertEquals("Recent Alerts ( 3 )", title(alerts))
        val rows = (list(alerts).adapter as AlertsAdapter).dataSet
        assertEquals(listOf("KA01AB1001", "KA01AB1003", "KA01AB1004"), rows.map { it.vehicleno })
        assertEquals(listOf("Manoj", "NA"), listOf(rows[0].drivername, rows[2].drivername))
        val search = alerts.findViewById<EditText>(R.id.edt_search_alert)
        // Search ignores case and matches driver names as well as vehicle numbers.
        search.setText("mANOJ")
        assertEquals(listOf("KA01AB1001"), shown(alerts))
        search.setText("ab1004")
        assertEquals(listOf("KA01AB1004"), shown(alerts))
        assertEquals("Recent Alerts( 1 )", title(alerts))
        search.setText("")
        // Gives the cleared search time to restore all rows before the tap.
        driver.settle(300)
        list(alerts).row(0).performClick()
        val intent = shadowOf(driver.app).nextStartedActivity
        assertEquals(LocateVehicle::class.java.name, intent.component!!.className)
        assertEquals("alerts", intent.getStringExtra("from"))
        assertEquals("KA01AB1001", (intent.getSerializableExtra("list") as AlertsModel).vehicleno)
        // A new SessionManager sees what the tap stored, since both use the same preferences file.
        val session = SessionManager(driver.app)
        assertEquals("501_ch1.mp4|501_ch2.mp4", session.videofiles)
        assertEquals("http://127.0.0.1/videos/", session.videobaseurl)
    }

    @Test
    fun filterOkAppliesAndPreChecksCancelDoesNot() {
        val alerts = open()
        alerts.findViewById<View>(R.id.txt_filter).performClick()
        driver.settle(200)
        var choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The dialog lists the alert types in this order, so index 0 is Over Speed.
        assertEquals(listOf("Over Speed", "Harsh Braking"), (0 until choices.count).map { choices.getItemAtPosition(it) })
        choices.performItemClick(null, 0, 0)
        dialogButton(BUTTON_POSITIVE)
        assertEquals(listOf("KA01AB1001", "KA01AB1004"), shown(alerts))
        alerts.findViewById<View>(R.id.txt_filter).performClick()
        driver.settle(200)
        choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Reopening the dialog pre-checks the type applied by OK.
        assertTrue(choices.isItemChecked(0))
        assertFalse(choices.isItemChecked(1))
        // Checking a second type and then cancelling leaves the applied filter and the rows
        // unchanged.
        choices.performItemClick(null, 1, 1)
        dialogButton(BUTTON_NEGATIVE)
        assertEquals(listOf("KA01AB1001", "KA01AB1004"), shown(alerts))
    }

    @Test
    fun typeFilterHoldsOnTheNextPageAndItsTaps() {
        // Ten extra alerts fill the first page, as loadMoreReplacesPageUntilNoRecords shows, so
        // the original three come on page two.
        repeat(10) { driver.server.fleet.alerts.add(mutableMapOf("id" to "6$it", "vehicleno" to "KA01AB1003",
            "alerttype" to "Over Speed", "alertdatetime" to "2024-05-11 10:0$it:00")) }
        val alerts = open()
        alerts.findViewById<View>(R.id.txt_filter).performClick()
        driver.settle(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        dialogButton(BUTTON_POSITIVE)
        alerts.findViewById<View>(R.id.LoadDataText).performClick()
        driver.settle()
        // The filter chosen on page one still applies to page two's rows.
        assertEquals(listOf("KA01AB1001", "KA01AB1004"), shown(alerts))
        // The tap uses the filtered position, so row 1 opens KA01AB1004.
        list(alerts).row(1).performClick()
        assertEquals("KA01AB1004", (shadowOf(driver.app).nextStartedActivity.getSerializableExtra("list") as AlertsModel).vehicleno)
    }

    @Test
    fun loadMoreReplacesPageUntilNoRecords() {
        repeat(10) { driver.server.fleet.alerts.add(mutableMapOf("id" to "6$it", "vehicleno" to "KA01AB1003",
            "alerttype" to "Idle", "alertdatetime" to "2024-05-11 10:0$it:00")) }
        val alerts = open()
        // A pause and resume cycle leaves the title at 10, so resuming does not add rows.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(alerts); callActivityOnResume(alerts) }
        driver.settle()
        assertEquals("Recent Alerts ( 10 )", title(alerts))
        val more = alerts.findViewById<View>(R.id.LoadDataText)
        more.performClick()
        driver.settle()
        // The second page replaces the first: 3 rows, not 13.
        assertEquals(listOf("KA01AB1001", "KA01AB1003", "KA01AB1004"), shown(alerts))
        more.performClick()
        driver.settle()
        // With no further page, the rows stay and noDataText stays hidden, while load more is
        // hidden.
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, more.visibility)
        assertEquals(3, list(alerts).adapter!!.itemCount)
        assertEquals(View.GONE, alerts.findViewById<View>(R.id.noDataText).visibility)
        driver.server.fleet.alerts.clear()
        // Reopening from the alert screen's own drawer with no alerts shows noDataText and hides
        // load more.
        val empty = driver.drawer(alerts, R.id.nav_view_alert, R.id.nav_alerts)!!
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.noDataText).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.LoadDataText).visibility)
    }
}
