/*
 * Opens the first row of the live video list, which starts LiveUrlVideo, and checks its WebView.
 * The loaded page URL must carry the row's device id and JavaScript must be on. The progress bar
 * follows the WebViewClient's callbacks: it shows on page start and hides on page finish.
 */
package com.syrivan.mdvrfms

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveUrlVideoTest {
    private val driver = AppDriver()
    @After fun stop() = driver.stop()

    @Test
    fun webViewLoadsUnitPageWithProgress() {
        val list = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_video)!!
        list.findViewById<RecyclerView>(R.id.video_list).row(0).performClick()
        val screen = driver.next()!!
        val web = screen.findViewById<WebView>(R.id.webViewVideo)
        val shadow = shadowOf(web)
        // The URL is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(shadow.lastLoadedUrl, shadow.lastLoadedUrl.contains("/vss/apiPage/RealVideo.html?token=undefined&deviceId=10001&"))
        assertTrue(web.settings.javaScriptEnabled)
        val bar = screen.findViewById<View>(R.id.progress_bar)
        // The page callbacks are called directly on the registered client; the bar's visibility is
        // the screen's answer to each one.
        shadow.webViewClient.onPageStarted(web, shadow.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, bar.visibility)
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        assertEquals(View.GONE, bar.visibility)
    }
}
