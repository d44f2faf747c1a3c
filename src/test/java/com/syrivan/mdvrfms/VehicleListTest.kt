/*
 * Tests the per-status vehicle list opened from the dashboard chart: paging, search, both refresh
 * paths, opening a vehicle, the title for each status type, and localized AC texts. open sets the
 * static HomeActivity list type before launching, held reads the adapter's data set, and addMoving
 * grows the first user's moving fleet so that paging has more than one page.
 */
package com.syrivan.mdvrfms

import adapter.PichartAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fleet.Fleet
import model.VehicleStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Gives user ravi n more moving vehicles, KA09MV01.., driven by Driver1... */
fun Fleet.addMoving(n: Int) = (1..n).forEach { i ->
    vehicles.add(HashMap(vehicles[0]).apply { put("vehicleno", "KA09MV%02d".format(i)); put("drivername", "Driver$i") })
    // Each new vehicle copies the first one without changing it, with a zero-padded number,
    // KA09MV01 for i = 1 and KA09MV11 for i = 11, and the same number joins the first user's list.
    users[0].vehicles.add("KA09MV%02d".format(i))
}

@RunWith(RobolectricTestRunner::class)
class VehicleListTest {
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun open(type: String): PieChartVehicleDetails {
        // The list takes its type from this static field, so it must be set before each launch,
        // and it stays set for later launches in the same test.
        HomeActivity.mSeletedListtype = type
        return driver.launch(PieChartVehicleDetails::class.java)
    }

    private fun held(list: PieChartVehicleDetails) =
        (list.findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).adapter as PichartAdapter).dataSet

    private fun title(list: PieChartVehicleDetails) = list.findViewById<TextView>(R.id.text_title).text.toString()

    @Test
    fun pagesSearchesRefreshesAndOpensLocate() {
        driver.server.fleet.addMoving(11)
        (driver.login().findViewById<RecyclerView>(R.id.recycler_dashboard)).row(0).performClick()
        val list = driver.next() as PieChartVehicleDetails
        // The first page holds 10 of the 13 moving vehicles, which are 2 already in the fleet plus
        // the 11 added.
        assertEquals("Moving Vehicles ( 10 )", title(list))
        val more = list.findViewById<TextView>(R.id.LoadDataText)
        offline(driver) { more.performClick() }
        more.performClick(); driver.settle()
        assertEquals("Moving Vehicles ( 13 )", title(list))
        more.performClick(); driver.settle()
        // A page with nothing left gives the toast and hides the load-more text.
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, more.visibility)
        assertEquals(13, held(list).size)
        val search = list.findViewById<EditText>(R.id.edt_search_piechart_detail)
        search.setText("kiran")
        assertEquals(listOf("KA01AB1002"), held(list).map { it.vehicleno })
        // Search ignores case: ka09mv1 matches KA09MV10 and KA09MV11 but not KA09MV01.
        search.setText("ka09mv1")
        assertEquals(listOf("KA09MV10", "KA09MV11"), held(list).map { it.vehicleno })
        search.setText("")
        assertEquals(13, held(list).size)
        list.findViewById<View>(R.id.image_refresh).performClick(); driver.settle()
        // The refresh icon reloads only the first page, dropping back from 13 to 10.
        assertEquals(10, held(list).size)
        list.onRefresh(); driver.settle()
        assertEquals(listOf("Moving Vehicles ( 10 )", View.VISIBLE), listOf(title(list), more.visibility))
        search.setText("kiran")
        list.findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).row(0).performClick()
        val intent = shadowOf(driver.app).nextStartedActivity
        // The tap on a filtered row must start the next screen with that row's own vehicle, not
        // the one at the same position in the full list.
        assertEquals("pichart" to "KA01AB1002", intent.getStringExtra("from") to (intent.getSerializableExtra("list") as VehicleStatus).vehicleno)
    }

    @Test
    fun eachListTypeShowsItsVehiclesOrTheNoDataText() {
        driver.server.fleet.vehicles.first { it["vehicleno"] == "KA01AB1003" }["vehiclestatus"] = "Moving"
        driver.login()
        // Each type code maps to its own title and count; all five have vehicles, so the no-data
        // text stays hidden.
        mapOf("M" to "Moving Vehicles ( 3 )", "S" to "Stopped Vehicles ( 1 )", "IA" to "Inactive Vehicles ( 1 )",
            "IO" to "Out of Service Vehicles ( 1 )", "NP" to "Not Polling Vehicle List ( 1 )").forEach { (type, text) ->
            val list = open(type)
            assertEquals(text, title(list))
            assertEquals(View.GONE, list.findViewById<View>(R.id.noDataText).visibility)
        }
        assertEquals(listOf("KA01AB1001", "KA01AB1002", "KA01AB1003"), held(open("M")).map { it.vehicleno })
        val idle = open("I")
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, idle.findViewById<View>(R.id.noDataText).visibility)
        assertEquals(View.GONE, idle.findViewById<View>(R.id.LoadDataText).visibility)
    }

    @Test
    fun acOnAndOffAreLocalizedOtherValuesKept() {
        // A client language of ja localizes ON and OFF, while an unknown value such as AUTO and
        // the NA placeholder pass through as they come.
        driver.server.fleet.clients[0]["languageid"] = "ja"
        driver.server.fleet.vehicles.first { it["vehicleno"] == "KA01AB1003" }["acstatus"] = "AUTO"
        val alerts = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_alerts)!!
        assertEquals("オフ", (alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview).adapter as adapter.AlertsAdapter).dataSet[2].acstatus)
        // take(5).distinct() keeps the order of first appearance among the first five vehicles.
        assertEquals(listOf("オン", "オフ", "AUTO", "NA"), held(open("a")).map { it.acstatus }.take(5).distinct())
        val dynamic = driver.launch(Dynamic::class.java)
        assertEquals(listOf("オン", "オフ", "AUTO", "NA"), (dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview).adapter
            as adapter.DynamicListAdapter).dataSet.map { it.acstatus }.take(5).distinct())
    }
}
