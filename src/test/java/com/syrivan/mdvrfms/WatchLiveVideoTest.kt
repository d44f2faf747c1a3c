/*
 * Drives the live-video flow under Robolectric: a double tap on a row of the LiveVideo list opens
 * WatchLiveVideo, whose buttons are then checked against the state the RealPlay stub records. The
 * screen is first only created, so all four controls are pressed before playback starts. It is
 * then resumed and the main looper idled so the player begins. Each control then toggles a
 * RealPlay flag or writes a capture file, and driver.settle advances time until recording stops
 * with no further press.
 */
package com.syrivan.mdvrfms

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import net.babelstar.common.play.RealPlay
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class WatchLiveVideoTest {
    private val driver = AppDriver()
    @After fun stop() = driver.stop()

    @Test
    fun oneChannelPlaysWithControls() {
        val live = driver.launch(LiveVideo::class.java, driver.liveIntent(1))
        doubleTap(live.findViewById<RecyclerView>(R.id.recyclerview_video).row(2).findViewById(R.id.video_view))
        val screen = Robolectric.buildActivity(WatchLiveVideo::class.java, shadowOf(driver.app).nextStartedActivity).create()
        val watch = screen.get()
        // Cleared here so the count checked below covers only the four presses made before the
        // screen is resumed.
        ShadowToast.reset()
        val controls = listOf(R.id.btn_sound_watchlive, R.id.btn_strt_stop_watchlive, R.id.btn_save_video_watchlive, R.id.btn_capture_watchlive)
        controls.forEach { press(watch, it) }
        assertEquals(listOf<Any>(4, "No video"), listOf(ShadowToast.shownToastCount(), ShadowToast.getTextOfLatestToast()))

        screen.start().resume().visible()
        // Runs work posted to the main thread, such as the onBeginPlay callback that
        // RealPlay.StartAV posts.
        shadowOf(Looper.getMainLooper()).idle()
        val play = WatchLiveVideo::class.java.getDeclaredField("mRealPlay").apply { isAccessible = true }.get(watch) as RealPlay
        assertEquals(listOf<Any?>("10002", 2, "ch3", true), listOf(play.devIdno, play.channel, play.channelName, play.isViewing()))
        press(watch, R.id.btn_sound_watchlive)
        assertTrue(play.sound)
        press(watch, R.id.btn_sound_watchlive)
        assertFalse(play.sound)
        press(watch, R.id.btn_strt_stop_watchlive)
        assertFalse(play.isViewing())
        press(watch, R.id.btn_strt_stop_watchlive)
        assertTrue(play.isViewing())
        press(watch, R.id.btn_capture_watchlive)
        assertTrue(play.pngFile!!.exists())
        press(watch, R.id.btn_save_video_watchlive)
        assertTrue(play.recording)
        // After 1000 ms of recording the timer reads "90"; a further 92000 ms, 93 s in all, ends
        // the recording with no press, and a toast reports the save.
        driver.settle(1000)
        assertEquals("90", shownText(watch, R.id.txt_timer_watchlivevideo))
        driver.settle(92000)
        assertEquals("hidden", shownText(watch, R.id.txt_timer_watchlivevideo))
        assertFalse(play.recording)
        assertEquals("Recording saved to storage", ShadowToast.getTextOfLatestToast())
    }
}
