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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Stands in for Android's MediaStore provider (Robolectric's FakeMediaProvider rejects the _data the app inserts); entries' file: [file]. */
class Gallery : ContentProvider() {
    companion object { lateinit var file: File }
    override fun onCreate() = true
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
        driver.server.fleet.alerts[0]["videofiles"] = "501_ch1.mp4||501_ch2.mp4|"
        val alerts = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_alerts)!!
        alerts.findViewById<RecyclerView>(R.id.alerts_list_recyclerview).row(0).performClick()
        driver.next()!!.findViewById<TextView>(R.id.routeBtn).performClick()
        val screen = driver.next()!!
        assertEquals("KA01AB1001", screen.findViewById<TextView>(R.id.text_title_video).text.toString())
        val grid = screen.findViewById<RecyclerView>(R.id.videoRecycler)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val urls = listOf("http://127.0.0.1/videos/501_ch1.mp4", "http://127.0.0.1/videos/501_ch2.mp4")
        assertEquals(urls, (0 until grid.adapter!!.itemCount).map { grid.row(it).findViewById<AndExoPlayerView>(R.id.videoView).source })

        fun tap(id: Int) = grid.row(1).findViewById<android.view.View>(id).performClick().also { driver.settle(200) }
        tap(R.id.imgEnlarge)
        assertNull(shadowOf(driver.app).nextStartedActivity)
        shadowOf(driver.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(urls[1])),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "viewer.Play" } })
        tap(R.id.imgEnlarge)
        assertEquals(urls[1], shadowOf(driver.app).nextStartedActivity.dataString)

        tap(R.id.btnDownload)
        dialogButton(BUTTON_POSITIVE)
        val request = shadowOf(shadowOf(screen.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(urls[1], request.uri.toString())
        val movie = File(screen.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "abc.mp4")
        assertEquals(movie.absolutePath, request.destination.path)
        assertEquals("Video download started", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)

        movie.writeText("clip")
        Gallery.file = File(screen.cacheDir, "gallery.mp4")
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        driver.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("clip", Gallery.file.readText())
        assertFalse(movie.exists())
    }
}
