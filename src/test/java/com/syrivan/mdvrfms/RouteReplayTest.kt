/*
 * Plays a trip's route replay on its map and checks drawing, playback timing, stop, restart, map
 * controls and teardown. The replay is opened as a user would, through Track and Trips, and the
 * test advances time by fixed amounts to see where the moving marker and its labels stand.
 */
package com.syrivan.mdvrfms

import android.view.View
import android.widget.ProgressBar
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouteReplayTest {
    private val d = AppDriver()

    @After
    fun stop() = d.stop()

    @Test
    fun replayDrawsPlaysStopsAndEndsAtTheLastPoint() {
        val r = openReplay(d)
        val map = shownMap(r, R.id.trip_route_map)
        val route = listOf(LatLng(12.9716, 77.5946), LatLng(12.9731, 77.5988), LatLng(12.9744, 77.6025), LatLng(12.9756, 77.6066))
        assertEquals(route, map.polylines.single().points)
        // Markers are added as end, start, then the moving marker, which is why the moving one is
        // taken at index 2.
        assertEquals(listOf(R.drawable.end, R.drawable.start, R.drawable.marker_moving), map.markers.map { it.icon!!.resourceId })
        assertEquals(CameraPosition(route[0], 15f), map.cameraPosition)
        val marker = map.markers[2]
        val progress = r.findViewById<ProgressBar>(R.id.progress_bar)
        // Re-read on each call, so every assertion sees the current speed, time and progress.
        val labels = { listOf(shownText(r, R.id.txtspeed_animateroute), shownText(r, R.id.txt_date_animateroute), "${progress.progress}") }

        r.findViewById<View>(R.id.btn_move_marker).performClick()
        d.settle(800)
        assertEquals(route[1], marker.position)
        // Progress counts shown points from 1: the second of the four points gives 2, and the last
        // gives 4.
        assertEquals(listOf("28 Km/hr", "2024-05-10 08:05:00", "2"), labels())
        r.findViewById<View>(R.id.btn_stop_marker).performClick()
        d.settle(3000)
        assertEquals(route[1], marker.position)
        assertEquals(listOf("28 Km/hr", "2024-05-10 08:05:00", "2"), labels())

        r.findViewById<View>(R.id.btn_replay).performClick()
        // Replay resets at once to the first point, with speed 0 and progress 1, before any time
        // passes.
        d.settle(0)
        assertEquals(listOf("0 Km/hr", "2024-05-10 08:00:00", "1"), labels())
        d.settle(5000)
        assertEquals(route[3], marker.position)
        assertEquals(4, progress.progress)
        r.findViewById<View>(R.id.btn_replay).performClick()
        d.settle(800)
        // Replaying from the end starts over, so 800 ms later the marker is again on the second
        // point.
        assertEquals(listOf(route[1], listOf("28 Km/hr", "2024-05-10 08:05:00", "2")), listOf(marker.position, labels()))

        r.findViewById<View>(R.id.btn_plus_animateroute).performClick()
        assertEquals(16f, map.cameraPosition.zoom)
        r.findViewById<View>(R.id.btn_map_type_animateroute).performClick()
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        r.findViewById<View>(R.id.image_back).performClick()
        assertTrue(r.isFinishing)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(r)
        // After the activity is destroyed, 3000 ms more must not move the marker or change the
        // labels, so playback ends with the screen.
        d.settle(3000)
        assertEquals(listOf(route[1], listOf("28 Km/hr", "2024-05-10 08:05:00", "2")), listOf(marker.position, labels()))
    }

    @Test
    fun noRoutePointsGiveTheToastAndNoMap() {
        d.server.fleet.routePoints.clear()
        val r = openReplay(d)
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
        assertTrue(shownMap(r, R.id.trip_route_map).markers.isEmpty())
    }
}
