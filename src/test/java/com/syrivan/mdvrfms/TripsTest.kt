/*
 * Opens the trip list for a picked vehicle and checks that it starts on today's date with no
 * trips, lists trips for a picked date, and hands the first trip to the replay screen. Its helpers
 * chain into openReplay, which RouteReplayTest uses: open Track, pick the first vehicle, open
 * trips, pick the date, tap the first row.
 */
package com.syrivan.mdvrfms

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** From Track, picks KA01AB1001 in the spinner and presses the trips button. */
fun openTrips(d: AppDriver): Activity {
    val t = openTrack(d)
    // Position 0 is the hint row, so 1 is the first vehicle; the 300 ms wait lets the selection
    // take effect before the trips button is tapped.
    t.findViewById<Spinner>(R.id.spnr_vehicle_number_track).setSelection(1)
    d.settle(300)
    t.findViewById<View>(R.id.btn_trips_track_activity).performClick()
    return d.next()!!
}

/** Picks 10 May 2024 in the date dialog. */
fun pickTripDate(d: AppDriver, trips: Activity) {
    trips.findViewById<View>(R.id.txt_trip_date).performClick()
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    // DatePickerDialog counts months from 0, so 4 is May.
    picker.updateDate(2024, 4, 10)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    d.settle()
}

fun tapFirstTrip(d: AppDriver, trips: Activity): Activity {
    // Child 0 is the first row laid out, which is the first trip of the picked date.
    trips.findViewById<RecyclerView>(R.id.recycler_trips).getChildAt(0).performClick()
    return d.next()!!
}

/** The route replay of KA01AB1001's first trip on 10 May 2024, opened as a user does. */
fun openReplay(d: AppDriver) = openTrips(d).let { pickTripDate(d, it); tapFirstTrip(d, it) }

@RunWith(RobolectricTestRunner::class)
class TripsTest {
    private val d = AppDriver()

    @After
    fun stop() = d.stop()

    @Test
    fun tripsOfTodayThenOfPickedDateOpenTheReplay() {
        val trips = openTrips(d)
        // The date field starts on the current day in this format, and no trips are expected for
        // it.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), shownText(trips, R.id.txt_trip_date))
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
        assertEquals(0, trips.findViewById<RecyclerView>(R.id.recycler_trips).adapter!!.itemCount)
        pickTripDate(d, trips)
        assertEquals("2024-05-10", shownText(trips, R.id.txt_trip_date))
        assertTrue(d.texts(trips).containsAll(listOf("Start: 10/05/2024 08:00:00", "End: 10/05/2024 08:15:00", "Distance: 6.4 km",
            "Start: 10/05/2024 17:30:00")))
        val replay = tapFirstTrip(d, trips).intent
        // The extras carry the trip's times as listed and the distance without its unit.
        assertEquals(listOf("KA01AB1001", "10/05/2024 08:00:00", "10/05/2024 08:15:00", "6.4"),
            listOf("vehicleNo", "startDate", "endDate", "distance").map { replay.getStringExtra(it) })
    }
}
