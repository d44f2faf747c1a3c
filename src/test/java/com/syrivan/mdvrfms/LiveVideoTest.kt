/*
 * Checks the multi-channel LiveVideo screen, reached from the live video list's second row;
 * top-level helpers press views and send a double tap. The main test steps the lifecycle by hand,
 * so capture and record are pressed before any video runs. It then checks NetClient's connection
 * settings, an eight-player grid in two columns, start and stop, capture, timed recording,
 * per-channel sound, a double tap that opens WatchLiveVideo, and release on destroy. The other
 * tests check that scrolling replaces a channel's player and that a Japanese client gets four
 * channels.
 */
package com.syrivan.mdvrfms

import adapter.VideoAdapter
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.babelstar.gviewer.NetClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

fun press(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

/**
 * Sends two taps 100 ms apart, each 10 ms long. at / 100 * 100 gives each event its own tap's down
 * time: 0 for the first pair, and 110 / 100 * 100 = 100 for the second.
 */
fun doubleTap(view: View) {
    val t = SystemClock.uptimeMillis()
    for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 10L to MotionEvent.ACTION_UP, 100L to MotionEvent.ACTION_DOWN, 110L to MotionEvent.ACTION_UP))
        view.dispatchTouchEvent(MotionEvent.obtain(t + at / 100 * 100, t + at, action, 1f, 1f, 0))
}

/** LiveVideoList's row [row] tapped: the intent of the screen it starts. */
fun AppDriver.liveIntent(row: Int) = drawer(login(), R.id.nav_view_home, R.id.nav_video)!!
    .findViewById<RecyclerView>(R.id.video_list).row(row).performClick().let { shadowOf(app).nextStartedActivity }

/**
 * These qualifiers set the screen size for every test in the class unless a test overrides them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class LiveVideoTest {
    private val driver = AppDriver()
    @After fun stop() = driver.stop()

    @Test
    fun channelsPlayWithControlsAndRelease() {
        // Only create() runs here, so both buttons are pressed while no channel plays and each
        // answers No video.
        val screen = Robolectric.buildActivity(LiveVideo::class.java, driver.liveIntent(1)).create()
        val live = screen.get()
        for (button in listOf(R.id.btn_save_video, R.id.btn_capture)) {
            // Reset so each pass sees its own button's toast, not the previous one.
            ShadowToast.reset()
            press(live, button)
            assertEquals("No video", ShadowToast.getTextOfLatestToast())
        }
        // Finishes the lifecycle, then runs 300 ms of the main looper's clock so the players can
        // start.
        screen.start().postCreate(null).resume().visible()
        driver.settle(300)
        assertEquals(listOf<Any?>("127.0.0.1", 6605), listOf(NetClient.server, NetClient.port))
        val grid = live.findViewById<RecyclerView>(R.id.recyclerview_video)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val adapter = grid.adapter as VideoAdapter
        fun viewing() = adapter.mRealPlay1.map { it!!.isViewing() }
        // All eight players must be viewing, and the latest dialog must be closed, once the screen
        // is running.
        assertEquals(List(8) { true }, viewing())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // One press stops every player; the next press starts them all again once the looper runs.
        press(live, R.id.btn_strt_stop)
        assertEquals(List(8) { false }, viewing())
        press(live, R.id.btn_strt_stop)
        driver.settle(300)
        assertEquals(List(8) { true }, viewing())

        press(live, R.id.btn_capture)
        assertEquals("Picture saved to storage", ShadowToast.getTextOfLatestToast())
        // A capture writes one picture file for each player.
        assertTrue(adapter.mRealPlay1.all { it!!.pngFile!!.exists() })

        // The timer reads 61 after 30 s of the clock, and a second press saves the recording and
        // hides the timer. A recording left for 92 s stops by itself, and a further press starts a
        // new one.
        press(live, R.id.btn_save_video)
        driver.settle(30000)
        assertEquals("61", shownText(live, R.id.txt_timer))
        assertTrue(adapter.mRealPlay1.all { it!!.recording })
        press(live, R.id.btn_save_video)
        assertEquals("Recording saved to storage", ShadowToast.getTextOfLatestToast())
        assertEquals("hidden", shownText(live, R.id.txt_timer))
        press(live, R.id.btn_save_video)
        driver.settle(92000)
        assertEquals("hidden", shownText(live, R.id.txt_timer))
        assertFalse(adapter.mRealPlay1.any { it!!.recording })
        press(live, R.id.btn_save_video)
        assertTrue(adapter.mRealPlay1.all { it!!.recording })

        // Sound follows the selected channel: channel 0 at first, then channel 2 after the double
        // tap on row 2.
        press(live, R.id.btn_sound)
        assertTrue(adapter.mRealPlay1[0]!!.sound)
        press(live, R.id.btn_sound)
        assertFalse(adapter.mRealPlay1[0]!!.sound)

        // A double tap on a channel's video view both selects it and opens WatchLiveVideo with its
        // position and unit numbers.
        doubleTap(grid.row(2).findViewById(R.id.video_view))
        val watch = shadowOf(driver.app).nextStartedActivity
        assertEquals(WatchLiveVideo::class.java.name, watch.component!!.className)
        assertEquals(listOf("2", "KA01AB1002", "10002"), listOf("position", "vehicleNo", "mdvrUnitNo").map { watch.getStringExtra(it) })
        press(live, R.id.btn_sound)
        assertTrue(adapter.mRealPlay1[2]!!.sound)
        press(live, R.id.btn_sound)
        assertFalse(adapter.mRealPlay1[2]!!.sound)

        // Back finishes the activity, and destroying it releases NetClient.
        press(live, R.id.image_back)
        assertTrue(live.isFinishing)
        screen.pause().stop().destroy()
        assertFalse(NetClient.initialized)
    }

    /**
     * The shorter screen lets a 2000 px scroll move channel 0 out of view. The player held before
     * the scroll must stop viewing, and a new one must take its slot when the channel returns.
     */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    fun scrolledBackChannelStopsItsOldPlayer() {
        val grid = driver.launch(LiveVideo::class.java, driver.liveIntent(1)).findViewById<RecyclerView>(R.id.recyclerview_video)
        val players = (grid.adapter as VideoAdapter).mRealPlay1
        val first = players[0]!!
        grid.scrollBy(0, 2000)
        grid.scrollBy(0, -2000)
        assertEquals(listOf(false, true), listOf(first.isViewing(), players[0]!!.isViewing()))
    }

    @Test
    fun japaneseClientShowsFourChannels() {
        // A Japanese client gets four channels instead of eight.
        driver.server.fleet.clients[0]["languageid"] = "ja"
        val live = Robolectric.buildActivity(LiveVideo::class.java, driver.liveIntent(1)).create().get()
        assertEquals(4, live.findViewById<RecyclerView>(R.id.recyclerview_video).adapter!!.itemCount)
        // The static dismissDialog closes the dialog the screen opened while loading.
        LiveVideo.dismissDialog()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
