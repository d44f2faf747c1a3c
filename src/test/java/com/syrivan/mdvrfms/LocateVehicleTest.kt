/*
 * Opens LocateVehicle from three lists: a dashboard status list, the Dynamic list and the Alerts
 * list. From a status list it checks the info panel's texts, with NA for empty or "-" values, a
 * mobile number that is underlined and dials, and one marker at the vehicle's position. It also
 * checks the map controls for hiding and showing the panel, map type and zoom. From Dynamic it
 * checks distances, share text, route and history; from Alerts, the alert's type and time and a
 * video button that depends on the alert's video field.
 */
package com.syrivan.mdvrfms

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocateVehicleTest {
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Pops the next started intent without launching it.
     */
    private fun started() = shadowOf(driver.app).nextStartedActivity

    /** From a list screen, taps row i: answers the LocateVehicle it opens. */
    private fun locate(list: android.app.Activity, rows: Int, i: Int = 0): LocateVehicle {
        list.findViewById<RecyclerView>(rows).row(i).performClick()
        // The cast fails if the tap opened any other screen.
        return driver.next() as LocateVehicle
    }

    @Test
    fun fromAStatusListShowsPanelMarkerAndMapControls() {
        // Sets the driver name to show, and two values that must both show as NA.
        driver.server.fleet.vehicles[0].putAll(mapOf("username" to "Ravi K", "duration" to "-", "fuellevel" to ""))
        // Dashboard row 0 is Moving; its tap opens the vehicle detail list, whose row 0 is then
        // opened.
        driver.login().findViewById<RecyclerView>(R.id.recycler_dashboard).row(0).performClick()
        val locate = locate(driver.next()!!, R.id.recyclerview_vehicle_detail)
        assertEquals(listOf("ON", "42 Km/hr", "2024-05-10 09:15:00", "MG Road, Bengaluru", "NA", "NA", "KA01AB1001::Tata Ace", "Ravi K", "ON"),
            listOf(R.id.txtIgnitionVehicle, R.id.txtSpeedVehicle, R.id.txtTrackTimeVehicle, R.id.txtAddressVehicle, R.id.txtDurationLocate,
                R.id.txtFuelLevelLocate, R.id.txtVehicleNOVehicle, R.id.txtDriverNameVehicle, R.id.txtACStatusVehicle).map { shownText(locate, it) })
        val mobile = locate.findViewById<TextView>(R.id.txtMobileNoVehicle)
        assertTrue(mobile.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        // mMap is private and read by reflection, so renaming that field breaks this test.
        val map = LocateVehicle::class.java.getDeclaredField("mMap").apply { isAccessible = true }.get(locate) as GoogleMap
        val marker = map.markers.single()
        // The marker uses the moving icon, and the camera starts at zoom 13 centred on the
        // vehicle.
        assertEquals(listOf(LatLng(12.9756, 77.6066), R.drawable.marker_moving, 13f),
            listOf(marker.position, marker.icon.resourceId, map.cameraPosition.zoom))
        assertEquals(LatLng(12.9756, 77.6066), map.cameraPosition.target)
        val panel = locate.findViewById<View>(R.id.layoutInfoVehicle)
        locate.findViewById<View>(R.id.btn_crescent_arrow_vehicle).performClick()
        assertEquals(View.GONE, panel.visibility)
        map.onMarkerClickListener.onMarkerClick(marker)
        assertEquals(View.VISIBLE, panel.visibility)
        // Each press moves to the next type, terrain then hybrid then normal, so three presses
        // come back to normal.
        val types = (1..3).map { locate.findViewById<View>(R.id.btn_map_type_locatevehicle).performClick(); map.mapType }
        assertEquals(listOf(GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL), types)
        // Plus and minus each change the zoom by one step.
        locate.findViewById<View>(R.id.btn_plus_locatevehicle).performClick()
        assertEquals(14f, map.cameraPosition.zoom)
        locate.findViewById<View>(R.id.btn_minus_locatevehicle).performClick()
        assertEquals(13f, map.cameraPosition.zoom)
        mobile.performClick()
        started().let { assertEquals(Intent.ACTION_DIAL to "tel:9845000001", it.action to it.dataString) }
    }

    @Test
    fun fromDynamicSharesRoutesAndOpensHistory() {
        val locate = locate(driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_dynamic)!!, R.id.dynamic_list_recyclerview)
        assertEquals(listOf("18.2", "64.5"), listOf(shownText(locate, R.id.txtCurrentDistance), shownText(locate, R.id.txtPreviousDistance)))
        locate.findViewById<View>(R.id.shareBtn).performClick()
        // Share goes through a chooser, so the text sits in the chooser's wrapped EXTRA_INTENT and
        // ends with a maps search link for the vehicle's position.
        val text = (started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Vehicle Number: KA01AB1001\n") && text.contains("Previous Distance: 64.5\n") &&
            text.endsWith("https://www.google.com/maps/search/?api=1&query=12.9756,77.6066"))
        locate.findViewById<View>(R.id.routeBtn).performClick()
        // Route opens a maps URL with the vehicle as the start and an empty destination.
        assertEquals("http://maps.google.com/maps?saddr=12.9756,77.6066&daddr=", started().dataString)
        locate.findViewById<View>(R.id.historyBtn).performClick()
        // History opens Trips for the same vehicle.
        started().let { assertEquals(Trips::class.java.name to "KA01AB1001", it.component!!.className to it.getStringExtra("vehicleNo")) }
    }

    @Test
    fun fromAlertsShowsTheAlertAndVideoOnlyWhenItHasOne() {
        val alerts = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_alerts)!!
        // Alert row 0 has a video, so its route button opens AlertVideoActivity; row 1 has none
        // and hides the button.
        val withVideo = locate(alerts, R.id.alerts_list_recyclerview)
        // On this path the ignition and time fields show the alert's type and time.
        assertEquals(listOf("Over Speed", "2024-05-10 09:10:00"), listOf(shownText(withVideo, R.id.txtIgnitionVehicle), shownText(withVideo, R.id.txtTrackTimeVehicle)))
        withVideo.findViewById<View>(R.id.routeBtn).performClick()
        assertEquals(AlertVideoActivity::class.java.name, started().component!!.className)
        assertEquals(View.GONE, locate(alerts, R.id.alerts_list_recyclerview, 1).findViewById<View>(R.id.routeBtn).visibility)
    }

    @Test
    fun fromAnAlertWithTheVideoOnTheDeviceRequestsIt() {
        // "2" turns the route button into a request button whose press posts a request to the
        // server.
        driver.server.fleet.alerts[0]["videopresent"] = "2"
        val locate = locate(driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_alerts)!!, R.id.alerts_list_recyclerview)
        assertEquals("Request Video", shownText(locate, R.id.routeBtn))
        locate.findViewById<View>(R.id.routeBtn).performClick()
        driver.settle()
        // Exactly one request is recorded, carrying alertTypeMasterId and unitNo.
        assertEquals(listOf("1" to "2"), driver.server.fleet.videoRequests.map { it["alertTypeMasterId"] to it["unitNo"] })
        assertEquals("In progress…", shownText(locate, R.id.routeBtn))
        assertEquals("Video request sent", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // With the field removed, the same press finds no record and toasts.
        driver.server.fleet.alerts[0].remove("videopresent")
        locate.findViewById<View>(R.id.routeBtn).performClick()
        driver.settle()
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
    }
}
