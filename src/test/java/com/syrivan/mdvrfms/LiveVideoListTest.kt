/*
 * Checks the live video list reached from the drawer. With the stub data it lists two units: row 0
 * opens LiveUrlVideo and row 1 opens LiveVideo, each with the row's vehicle and unit numbers as
 * extras. A vehicle with an empty unit number keeps its row but hides its card. When a swipe
 * refresh leaves no unit, the list hides and a no-video text shows; a failed refresh still stops
 * the spinner.
 */
package com.syrivan.mdvrfms

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveVideoListTest {
    private val driver = AppDriver()
    @After fun stop() = driver.stop()

    @Test
    fun movingUnitsListedAndTapOpensByMode() {
        val list = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_video)!!
        val rows = list.findViewById<RecyclerView>(R.id.video_list)
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals(View.GONE, list.findViewById<View>(R.id.txt_novideo).visibility)
        // For row i the extras are KA01AB100(i+1) and 1000(i+1), e.g. row 1 gives KA01AB1002 and
        // 10002.
        for ((i, screen) in listOf(LiveUrlVideo::class.java, LiveVideo::class.java).withIndex()) {
            rows.row(i).performClick()
            val intent = shadowOf(driver.app).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(listOf("KA01AB100${i + 1}", "1000${i + 1}"), listOf(intent.getStringExtra("vehicleNo"), intent.getStringExtra("mdvrUnitNo")))
        }
    }

    @Test
    fun rowsWithoutUnitHiddenAndSwipeReloads() {
        // An empty unit number keeps the row in the adapter but hides its card, so the list itself
        // stays visible.
        driver.server.fleet.vehicles[0]["mdvrunitno"] = ""
        val list = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_video)!!
        val rows = list.findViewById<RecyclerView>(R.id.video_list)
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.live_video_list_card).visibility)
        assertEquals(View.VISIBLE, rows.visibility)
        // The text "null" also counts as no unit; after this refresh no listed vehicle has one, so
        // the whole list hides.
        driver.server.fleet.vehicles[1]["mdvrunitno"] = "null"
        (list as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        driver.settle()
        assertEquals(View.GONE, rows.visibility)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.txt_novideo).visibility)
        // A refresh that fails must still end the spinner.
        offline(driver) { list.onRefresh() }
        assertFalse(list.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_live_video_list).isRefreshing)
    }
}
