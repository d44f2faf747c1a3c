/*
 * Checks that the Track screen's bell opens NotificationActivity, which logs each pushed alert it
 * lists, and that its back button finishes it.
 */
package com.syrivan.mdvrfms

import android.view.View
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val d = AppDriver()

    @After
    fun stop() = d.stop()

    @Test
    fun bellShowsStoredPushesAndBackCloses() {
        val track = openTrack(d)
        push(d, "KA01AB1001|501|82 km/h")
        track.findViewById<View>(R.id.image_notification_track).performClick()
        val n = d.next()!!
        // The push stored the alert before the bell was tapped, so the list logs it by title and
        // message.
        assertTrue(ShadowLog.getLogsForTag("NotificationActivity").any { "title=Over Speed, message=KA01AB1001|501|82 km/h" in it.msg })
        n.findViewById<View>(R.id.image_back).performClick()
        assertTrue(n.isFinishing)
    }
}
