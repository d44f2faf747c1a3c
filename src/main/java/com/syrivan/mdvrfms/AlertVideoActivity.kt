/*
 * Shows a vehicle's alert videos in a two-column grid, plays a tapped video in an external viewer,
 * and downloads one after the user confirms. onResume builds the URL list from the session's
 * pipe-separated file names and a base URL. The adapter reports a tap by URL and a download
 * request by list position. Each download is tracked in the downloads map by its DownloadManager
 * id, and the completion receiver is registered only while that map is non-empty. When a tracked
 * download finishes, its file is copied into a new MediaStore video entry and the source file is
 * deleted.
 */
package com.syrivan.mdvrfms

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrivan.mdvrfms.adapter.VideoListAdapter
import com.syrivan.mdvrfms.services.SessionManager
import com.potyvideo.library.AndExoPlayerView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AlertVideoActivity : AppCompatActivity() {
    lateinit var sessionManager: SessionManager
    /**
     * Full video URLs in grid order, rebuilt on each onResume; the position given by the download
     * callback indexes into this list.
     */
    lateinit var videoList: ArrayList<String>

    /**
     * Assigned in onResume, before any grid click can reach downloadVideo or showVideoInGallery.
     */
    lateinit var context: Context

    /**
     * Shared across gallery inserts. It is filled before each insert, then cleared and reused for
     * the IS_PENDING update, so after a successful copy it still holds IS_PENDING 0 for the next
     * insert.
     */
    var values = ContentValues(3)

    /**
     * The file of each download of this screen still running, by its DownloadManager id.
     */
    private val downloads = mutableMapOf<Long, File>()

    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {

            // Only this screen's downloads, each read from its own file; the receiver is
            // unregistered once none is left.
            val videoFile = downloads.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) ?: return
            if (downloads.isEmpty()) unregisterReceiver(this)
            // The receiver is registered without a handler, so this copy runs on the main thread
            // inside onReceive.
            showVideoInGallery(videoFile)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_video)
        sessionManager = SessionManager(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar_alert_video)
        val tvTitle: TextView = toolbar.findViewById(R.id.text_title_video)
        toolbar.findViewById<ImageView>(R.id.btn_back_alert_video).setOnClickListener {
            finish()
        }

        tvTitle.text = sessionManager.getVehicleno().toString()
    }

    override fun onResume() {
        super.onResume()
        context = this
        val videoPaths = sessionManager.getVideofiles()

        videoList = arrayListOf()
        // Entries are split on '|' and empty ones skipped, so "a.mp4|b.mp4|" gives two URLs,
        // base+"a.mp4" and base+"b.mp4". A null file list makes the !! throw.
        for (listItem in videoPaths?.split("|")!!) {
            Log.e("TAG", "onResume: Video Item: " + listItem)
            Log.e("TAG", "onResume: Video URL: " + sessionManager.getVideobaseurl())
            if (listItem != "") {
                var videoUrl = sessionManager.getVideobaseurl() + listItem
                videoList.add(videoUrl)
                Log.e("TAG", "onResume: Video Final: " + videoUrl)
            }
        }

        // A new adapter is built on every resume, replacing the grid's contents.
        var videoListAdapter = VideoListAdapter(videoList, context)
        findViewById<RecyclerView>(R.id.videoRecycler).layoutManager = GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.videoRecycler).adapter = videoListAdapter



        // Receives the clicked video's URL string; nothing happens when no installed app can
        // handle the view intent.
        videoListAdapter.onItemClick = {
            // start playing video in default player
            val uri = Uri.parse(it)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(uri)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }

        // Receives the item's position, which downloadVideo reads from videoList after the user
        // confirms.
        videoListAdapter.onBtnDownloadClick = {
            // confirmation dialog box and on ok, start downloading
            val dialogBox = AlertDialog.Builder(this)
                .setMessage(getString(R.string.download_video_confirmation))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { _, _ ->
                    downloadVideo(it)
                })
                .setNegativeButton(getString(R.string.no), null)
                .show()

        }
    }

    /**
     * Enqueues one download into the app's external Movies folder, records its id and target file,
     * then tells the user it has started.
     */
    private fun downloadVideo(videoPosition: Int) {
        // download video
        val videoURL = videoList[videoPosition]
        // The millisecond timestamp keeps file names distinct unless two downloads start in the
        // same millisecond.
        val fileName = "alert_video_${System.currentTimeMillis()}.mp4"

        val request = DownloadManager.Request(
            Uri.parse(videoURL)
        ).apply {
            // Position 0 is shown as Channel 1.
            setTitle("Alert Video Channel ${videoPosition + 1}")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Each download gets its own file name in the Movies folder; the receiver reads it by id.
            setDestinationInExternalFilesDir(
                this@AlertVideoActivity, Environment.DIRECTORY_MOVIES, fileName
            )
        }

        // get download service and enqueue file
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        // On ACTION_DOWNLOAD_COMPLETE, the receiver copies the download's file into the gallery.
        if (downloads.isEmpty()) registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Builds the same path the request was given, the app's external Movies folder plus
        // fileName, so the receiver can read the finished file.
        downloads[downloadId] = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName)

        val alertBox = AlertDialog.Builder(this)
            .setMessage(getString(R.string.download_video_message))
            .setCancelable(false)
            .setPositiveButton("ok", null)
            .show()
    }

    /**
     * Inserts a MediaStore video entry for the file, copies its bytes in 8 KB chunks, marks the
     * entry not pending, then deletes the source file.
     */
    private fun showVideoInGallery(videoFile: File) {
        values.put(MediaStore.Video.Media.TITLE, "ASDASDASD")
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)


        // A null uri makes the uri!! below throw inside the try, so it is caught and no entry is
        // deleted.
        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        // On a copy error the entry is removed and the downloaded file kept.
        try {
            /*
            * Open FileDescriptor to write for Uri pointing to MediaStore recently created.
            * */
            val pfdDestApi29 = context.contentResolver.openFileDescriptor(uri!!, "w")
            val outOneApi29 = FileOutputStream(pfdDestApi29!!.fileDescriptor)
            // use closes the input and the descriptor (the output's) on an error as well.
            pfdDestApi29.use { FileInputStream(videoFile).use { inOneApi29 ->
                val bufApi29 = ByteArray(8192)
                var lenApi29: Int
                while (inOneApi29.read(bufApi29).also { lenApi29 = it } > 0) {
                    outOneApi29.write(bufApi29, 0, lenApi29)
                }
                outOneApi29.close()
            } }
        } catch (e: Exception) {
            e.printStackTrace()
            if (uri != null) contentResolver.delete(uri, null, null)
            return
        }

        // Only IS_PENDING is sent in the update; the title, type and path keys are cleared first.
        values.clear()
        values.put(MediaStore.Video.Media.IS_PENDING, 0)
        context.contentResolver.update(uri!!, values, null, null)

        // Reached only after a successful copy, so the source is removed only once the gallery
        // holds its own copy.
        videoFile.delete()
    }

    override fun onPause() {
        super.onPause()
        pauseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered exactly while downloads is non-empty, so this unregisters it
        // only when it is still registered. Downloads still running are no longer tracked after
        // this.
        if (downloads.isNotEmpty()) unregisterReceiver(onDownloadComplete)
        pauseAllVideos()
    }

    private fun pauseAllVideos(){
        // Only rows currently attached to the RecyclerView are visited; each row's
        // AndExoPlayerView is paused.
        for (i in 0 until findViewById<RecyclerView>(R.id.videoRecycler).childCount) {
            val holder: RecyclerView.ViewHolder = findViewById<RecyclerView>(R.id.videoRecycler).getChildViewHolder(findViewById<RecyclerView>(R.id.videoRecycler).getChildAt(i))
            holder.itemView.findViewById<AndExoPlayerView>(R.id.videoView).pausePlayer()
        }
    }
}
