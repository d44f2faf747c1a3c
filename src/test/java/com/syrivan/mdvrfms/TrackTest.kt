/*
 * Exercises the Track screen: paged loading of the user's vehicles onto a map and a spinner,
 * picking a vehicle from either, the info panel and its actions, map controls, refresh and status
 * filters. The top-level helpers are shared with other test files: openTrack reaches Track from
 * the dashboard drawer, shownMap pulls the GoogleMap out of a map fragment, offline runs a tap
 * with no network, and shownText reports hidden views as hidden. Each test edits the server's
 * fleet before it opens the screen.
 */
package com.syrivan.mdvrfms

import android.app.Activity
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logs in and opens Track from the dashboard's drawer. */
fun openTrack(d: AppDriver): Activity {
    return d.drawer(d.login(), R.id.nav_view_home, R.id.nav_track)!!
}

/** The map a screen's SupportMapFragment handed out. */
fun shownMap(a: Activity, id: Int): GoogleMap {
    val f = (a as FragmentActivity).supportFragmentManager.findFragmentById(id)!!
    // getDeclaredField looks only at the fragment's own class, so this works only when that class
    // itself declares a field named map; isAccessible lets a private one be read.
    return f.javaClass.getDeclaredField("map").apply { isAccessible = true }.get(f) as GoogleMap
}

/** Runs [tap] with no network connection and gives back its result. */
fun <T> offline(d: AppDriver, tap: () -> T): T {
    val cm = d.app.getSystemService(ConnectivityManager::class.java)
    val network = cm.activeNetworkInfo
    shadowOf(cm).setActiveNetworkInfo(null)
    // The saved network is restored once tap returns, so later taps run online again.
    return tap().also { shadowOf(cm).setActiveNetworkInfo(network) }
}

/** The text of view [id], or "hidden" when it is not visible. */
fun shownText(a: Activity, id: Int) = a.findViewById<TextView>(id).run { if (visibility == View.VISIBLE) text.toString() else "hidden" }

@RunWith(RobolectricTestRunner::class)
class TrackTest {
    private val d = AppDriver()

    @After
    fun stop() = d.stop()

    private fun panel(t: Activity) = listOf(R.id.txtVehicleNO, R.id.txtIgnition, R.id.txtSpeed, R.id.txtTrackTime, R.id.txtAddress,
        R.id.txtDriverName, R.id.txtMobileNo, R.id.txtTemperatureTrack, R.id.txtACStatusTrack, R.id.txtFuelLevel, R.id.txtDuration).map { shownText(t, it) }

    /** Taps "load more", which must be showing. */
    private fun more(t: Activity) {
        // Checking visibility first keeps a hidden button from passing silently, because
        // performClick still fires on a view that is not shown.
        assertEquals(View.VISIBLE, t.findViewById<View>(R.id.LoadDataText).visibility)
        t.findViewById<View>(R.id.LoadDataText).performClick()
        d.settle()
    }

    @Test
    fun trackLoadsPagesFiltersAndPicks() {
        val idle = d.server.fleet.vehicles[2]
        for (n in 1..5) {
            // Copies of the idle vehicle with new numbers and latitudes, each also assigned to the
            // first user, so both the user's list and the idle filter grow by five.
            d.server.fleet.vehicles.add((idle + mapOf("vehicleno" to "KA02X$n", "lat" to "13.0$n")).toMutableMap())
            d.server.fleet.users[0].vehicles.add("KA02X$n")
        }
        val t = openTrack(d)
        val map = shownMap(t, R.id.location_map)
        assertEquals("Track (10)", shownText(t, R.id.text_title_track))
        assertEquals(listOf(R.drawable.marker_moving, R.drawable.marker_moving, R.drawable.marker_idle, R.drawable.marker,
            R.drawable.marker_inactive, R.drawable.marker_fleet_inactive), map.markers.take(6).map { it.icon!!.resourceId })
        // With no vehicle picked, the camera centres on the bounds of all markers.
        assertEquals(LatLngBounds.Builder().apply { map.markers.forEach { include(it.position) } }.build().center, map.cameraPosition.target)
        offline(d) { more(t) }
        more(t)
        // The first page holds 10 vehicles and the second adds 2; the offline tap before it must
        // load nothing, or this count would not be 12.
        assertEquals("Track (12)", shownText(t, R.id.text_title_track))
        assertEquals(12, map.markers.size)
        more(t)
        assertEquals(View.GONE, t.findViewById<View>(R.id.LoadDataText).visibility)
        val spinner = t.findViewById<Spinner>(R.id.spnr_vehicle_number_track)
        // The spinner holds a hint row before the vehicles, so 12 loaded vehicles give 13 entries.
        assertEquals(13, spinner.count)
        assertEquals(listOf(t.getString(R.string.Select_vehicle_number_Driver_Name), "Manoj (KA01AB1001)"), (0..1).map { spinner.getItemAtPosition(it) })

        spinner.setSelection(1)
        d.settle(300)
        assertEquals(View.VISIBLE, t.findViewById<View>(R.id.layout_info).visibility)
        assertEquals(listOf("KA01AB1001::Tata Ace", "ON", "42 Km/hr", "2024-05-10 09:15:00", "MG Road, Bengaluru", "Manoj", "9845000001",
            "31", "ON", "61", "00:35"), panel(t))
        val mobile = t.findViewById<TextView>(R.id.txtMobileNo)
        assertEquals(Color.parseColor("#0000EE"), mobile.currentTextColor)
        mobile.performClick()
        assertEquals("tel:9845000001", shadowOf(d.app).nextStartedActivity.dataString)
        // Picking a vehicle gives its marker a drawn bitmap icon and centres the camera on it.
        assertNotNull(map.markers[0].icon!!.bitmap)
        assertEquals(map.markers[0].position, map.cameraPosition.target)
        map.onMarkerClickListener.onMarkerClick(map.markers[2])
        // Picking another marker puts the first one back on its resource icon, so only the picked
        // marker is highlighted.
        assertEquals(R.drawable.marker_moving, map.markers[0].icon!!.resourceId)
        assertNotNull(map.markers[2].icon!!.bitmap)
        assertEquals(map.markers[2].position, map.cameraPosition.target)
        assertEquals("KA01AB1003::Ashok Leyland Dost", shownText(t, R.id.txtVehicleNO))

        t.findViewById<View>(R.id.btn_trips_track_activity).performClick()
        assertEquals("KA01AB1003", shadowOf(d.app).nextStartedActivity.getStringExtra("vehicleNo"))
        t.findViewById<View>(R.id.image_notification_track).performClick()
        assertEquals(NotificationActivity::class.java.name, shadowOf(d.app).nextStartedActivity.component!!.className)
        t.findViewById<View>(R.id.btn_crescent_arrow).performClick()
        assertEquals(View.GONE, t.findViewById<View>(R.id.layout_info).visibility)
        val zoom = map.cameraPosition.zoom
        t.findViewById<View>(R.id.btn_plus_trackactivity).performClick()
        assertEquals(zoom + 1, map.cameraPosition.zoom)
        val types = (1..4).map { t.findViewById<View>(R.id.btn_map_type_trackactivity).performClick(); map.mapType }
        // Each tap moves to the next type in a cycle of terrain, hybrid and normal, starting from
        // normal.
        assertEquals(listOf(GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_TERRAIN), types)

        t.findViewById<View>(R.id.image_refresh_track).performClick()
        d.settle()
        assertEquals("Track (10)", shownText(t, R.id.text_title_track))
        // Refresh drops back to the first page: 10 vehicles and 10 + 1 spinner entries.
        assertEquals(11, spinner.count)
        more(t)
        assertEquals("Track (12)", shownText(t, R.id.text_title_track))
        shadowOf(t).clickMenuItem(R.id.mnu_idle)
        d.settle()
        // The base idle vehicle and its five copies give 1 + 5 = 6.
        assertEquals("Track (6)", shownText(t, R.id.text_title_track))
        assertEquals(setOf(R.drawable.marker_idle), map.markers.map { it.icon!!.resourceId }.toSet())
    }

    @Test
    fun unreadableCoordinateAndEmptyFiltersLeaveNoStaleMarkers() {
        // An unreadable latitude keeps that vehicle off the map, and turning the idle vehicle into
        // a moving one leaves the idle filter empty.
        d.server.fleet.vehicles[0]["lat"] = "null"
        d.server.fleet.vehicles[2]["vehiclestatus"] = "Moving"
        val t = openTrack(d)
        val map = shownMap(t, R.id.location_map)
        assertEquals(6, map.markers.size)
        t.findViewById<Spinner>(R.id.spnr_vehicle_number_track).setSelection(1)
        d.settle(300)
        assertEquals("KA01AB1001::Tata Ace", shownText(t, R.id.txtVehicleNO))
        shadowOf(t).clickMenuItem(R.id.mnu_idle)
        d.settle()
        assertEquals(listOf("Track (0)", 0), listOf(shownText(t, R.id.text_title_track), map.markers.size))
        shadowOf(t).clickMenuItem(R.id.mnu_moving)
        // Runs main-looper tasks one at a time until the moving filter's title appears, stopping
        // before its markers are drawn.
        while (shownText(t, R.id.text_title_track) != "Track (3)") shadowOf(Looper.getMainLooper()).runOneTask()
        shadowOf(t).clickMenuItem(R.id.mnu_idle) // before the map draws the moving vehicles
        d.settle()
        // Switching to idle at that point must leave neither the title nor the map showing the
        // moving result.
        assertEquals(listOf("Track (0)", 0), listOf(shownText(t, R.id.text_title_track), map.markers.size))
    }

    @Test
    fun spinnerLabelWithoutDriverGivesVehicleNumber() {
        d.server.fleet.vehicles[3].remove("drivername")
        val t = openTrack(d)
        val spinner = t.findViewById<Spinner>(R.id.spnr_vehicle_number_track)
        // The label joins driver name and number, so a missing driver name shows as the text null.
        assertEquals("null (KA01AB1004)", spinner.getItemAtPosition(4))
        spinner.setSelection(4)
        d.settle(300)
        assertEquals(listOf("KA01AB1004::Mahindra Bolero", "OFF", "NA", "NA"), listOf(R.id.txtVehicleNO, R.id.txtIgnition, R.id.txtDriverName, R.id.txtMobileNo).map { shownText(t, it) })
        val mobile = t.findViewById<TextView>(R.id.txtMobileNo)
        // An NA mobile is greyed and not clickable, unlike a real number, which is shown in link
        // colour and dials on tap.
        assertEquals(Color.parseColor("#949494"), mobile.currentTextColor)
        assertFalse(mobile.isClickable)
        t.findViewById<View>(R.id.btn_trips_track_activity).performClick()
        assertEquals("KA01AB1004", shadowOf(d.app).nextStartedActivity.getStringExtra("vehicleNo"))
    }
}
