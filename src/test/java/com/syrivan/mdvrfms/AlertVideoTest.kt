/*
 * Runs the app under Robolectric from login to one alert's video screen, opened through the locate
 * screen's routeBtn. It checks the two-column player grid and its sources, and checks that enlarge
 * pauses both players but starts a viewer only once one is registered for the URL. Downloads go
 * through DownloadManager into the app's Movies folder. A completion broadcast for a known id
 * copies the file into the provider at "media", here Gallery, and the downloaded copy is deleted
 * only when the copy succeeds.
 */
package com.syrivan.mdvrfms

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.potyvideo.library.AndExoPlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Stands in for Android's MediaStore provider (Robolectric's FakeMediaProvider rejects the _data the app inserts); entries' file: [file]. */
class Gallery : ContentProvider() {
    /**
     * Each complete() call sets this before its broadcast, so openFile writes where the test then
     * looks.
     */
    companion object { lateinit var file: File }
    override fun onCreate() = true
    /**
     * Every insert returns a uri ending in /1, and openFile ignores the uri, so all writes go to
     * file.
     */
    override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "1")
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 1
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri) = null
}

@RunWith(RobolectricTestRunner::class)
class AlertVideoTest {
    private val driver = AppDriver()
    @After fun stop() = driver.stop()

    @Test
    fun playersEnlargeAndDownloadIntoGallery() {
        // Splitting on | gives four pieces, two of them empty; the grid later holds exactly two
        // players, so empty names are dropped.
        driver.server.fleet.alerts[0]["videofiles"] = "501_ch1.mp4||501_ch2.mp4|"
        val alerts = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_alerts)!!
        alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview).row(0).performClick()
        driver.next()!!.findViewById<TextView>(R.id.routeBtn).performClick()
        val screen = driver.next()!!
        assertEquals("KA01AB1001", screen.findViewById<TextView>(R.id.text_title_video).text.toString())
        val grid = screen.findViewById<RecyclerView>(R.id.videoRecycler)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val urls = listOf("http://127.0.0.1/videos/501_ch1.mp4", "http://127.0.0.1/videos/501_ch2.mp4")
        // Each source is the base URL followed by a file name, in the order of the list.
        assertEquals(urls, (0 until grid.adapter!!.itemCount).map { grid.row(it).findViewById<AndExoPlayerView>(R.id.videoView).source })

        fun tap(id: Int, row: Int = 1) = grid.row(row).findViewById<android.view.View>(id).performClick().also { driver.settle(200) }
        fun playing() = (0..1).map { grid.row(it).findViewById<AndExoPlayerView>(R.id.videoView).videoView.isPlaying }
        assertEquals(listOf(true, true), playing())
        // No app can view the URL yet, so nothing is started, but both players are still paused.
        tap(R.id.imgEnlarge)
        assertNull(shadowOf(driver.app).nextStartedActivity)
        assertEquals(listOf(false, false), playing())
        // Registers a viewer for row 1's URL only, so the next enlarge resolves and starts it.
        shadowOf(driver.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(urls[1])),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "viewer.Play" } })
        tap(R.id.imgEnlarge)
        assertEquals(urls[1], shadowOf(driver.app).nextStartedActivity.dataString)

        val manager = shadowOf(screen.getSystemService(DownloadManager::class.java))
        for (row in listOf(1, 0)) {
            tap(R.id.btnDownload, row)
            dialogButton(BUTTON_POSITIVE)
            assertEquals("Video download started", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
        }
        // Request ids follow enqueue order: id 0 is the row 1 tap and id 1 is the row 0 tap.
        val requests = (0..1L).map { shadowOf(manager.getRequest(it)) }
        assertEquals(listOf(urls[1], urls[0]), requests.map { it.uri.toString() })
        val movies = requests.map { File(it.destination.path!!) }
        assertEquals(listOf(screen.getExternalFilesDir(Environment.DIRECTORY_MOVIES)), movies.map { it.parentFile }.distinct())
        assertEquals(2, movies.distinct().size)

        // Gives each downloaded file content so a copy can be checked; movies[0] belongs to id 0.
        movies.forEachIndexed { i, movie -> movie.writeText("clip$i") }
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        fun complete(id: Long, gallery: String) {
            Gallery.file = File(screen.cacheDir, gallery)
            driver.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Id 7 was never enqueued, so both files stay and the gallery file is not created.
        complete(7, "gallery.mp4")
        assertEquals(listOf(true, true, false), movies.map { it.exists() } + Gallery.file.exists())
        // The gallery file's parent folder does not exist, so opening it fails and id 1's download
        // is kept.
        complete(1, "missing/gallery.mp4")
        assertTrue(movies[1].exists())
        complete(0, "gallery.mp4")
        assertEquals("clip0", Gallery.file.readText())
        assertFalse(movies[0].exists())
        // By the end, the completion receiver is no longer registered.
        assertTrue(shadowOf(driver.app).registeredReceivers.none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
    }
}
