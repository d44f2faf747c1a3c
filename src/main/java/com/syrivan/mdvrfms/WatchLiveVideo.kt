/*
 * Plays a live video stream from one device channel and lets the user toggle sound, pause and
 * resume, record a clip of up to about 91 seconds, and save a snapshot. onCreate reads the stored
 * credentials, initializes NetClient, points it at the directory server, binds a RealPlay player
 * to the video view and starts the stream. The onBeginPlay callback closes the loading dialog and
 * sets a flag that the sound, pause, record and capture actions check first. onDestroy cancels the
 * countdown and releases the client and the player.
 */
package com.syrivan.mdvrfms

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.babelstar.gviewer.NetClient
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.services.SessionManager

import commonclasses.AppUtils

import net.babelstar.common.play.RealPlay
import net.babelstar.common.play.VideoView

class WatchLiveVideo : AppCompatActivity(), View.OnClickListener, RealPlay.PlayListener {
    private var mRealPlay: RealPlay? = null
    private lateinit var context: Context
    private lateinit var dialog: AlertDialog
    /**
     * Set to true only by the onBeginPlay callback and never reset; while it is false, the guarded
     * buttons show a "No video" toast instead of acting.
     */
    var onBeginPlay = false
    private val TAG = javaClass.simpleName
    private lateinit var appUtils: AppUtils
    private var account = ""
    private var password = ""
    private var isSoundOn = false
    /**
     * Starts as true because onCreate starts the stream; the start/stop button flips it, and the
     * button icon shows the next action.
     */
    private var isVideooPlayed = true
    private var isSaving = false
    private var isCapture = false
    private var builder: AlertDialog.Builder? = null
    /**
     * Countdown length for a recording, ticking every duration ms; when it ends, onFinish stops
     * the recording, so a clip lasts at most about 91 seconds.
     */
    private var millisInFuture: Long = 91000
    private var duration: Long = 1000
    private var timer: CountDownTimer? = null
    private var isFullScreen = false
    lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_video)
        context = this
        appUtils = AppUtils(context)
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        builder = AlertDialog.Builder(context).setCancelable(false)
        builder?.setView(R.layout.layout_loading_dialog)
        // The loading dialog stays open until the player reports onBeginPlay, and touching outside
        // it does not close it.
        dialog = appUtils.showProgressDialog(context)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        sessionManager = SessionManager(context)

        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_notification).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_sound_watchlive).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_strt_stop_watchlive).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_save_video_watchlive).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_capture_watchlive).setOnClickListener(this)

        account = appUtils.getSharedPrefernce("account")
        // The password is kept encrypted in shared preferences and is decrypted only here.
        password = Encrypted.decryptData(appUtils.getSharedPrefernce("password"))
        // NetClient is initialized before the directory server is set and before a RealPlay is
        // created, which is the order the later calls rely on.
        NetClient.Initialize("/mnt/sdcard/")
        // As written, updateServer returns true, so setup continues past this check.
        if (!updateServer())
            return

        mRealPlay = RealPlay(context)
        mRealPlay!!.setVideoView(findViewById(R.id.video_view_watchlive))
        mRealPlay?.setPlayerListener(this)

        // These extras must be present and non-null, or the !! operators throw; position must also
        // parse as an Int, or toInt throws NumberFormatException.
        var devName = intent!!.extras!!.getString("vehicleNo")!!.trim().toString()
        var devId = intent!!.extras!!.getString("mdvrUnitNo")!!.trim().toString()
        var position: Int = intent!!.extras!!.getString("position")!!.trim().toString().toInt()
        findViewById<TextView>(R.id.text_title)?.let {
            it.text = getString(R.string.live_video) + "(" + devName + ")"
        }
        var ch = ""

        // Maps a position from 0 to 7 to "ch1" through "ch8"; for example, position 3 gives "ch4",
        // and any other value leaves ch empty.
        ch = if (position == 0) "ch1" else ch
        ch = if (position == 1) "ch2" else ch
        ch = if (position == 2) "ch3" else ch
        ch = if (position == 3) "ch4" else ch
        ch = if (position == 4) "ch5" else ch
        ch = if (position == 5) "ch6" else ch
        ch = if (position == 6) "ch7" else ch
        ch = if (position == 7) "ch8" else ch

        // devId is passed for both of the first two arguments, and the numeric position goes along
        // with the channel label.
        mRealPlay?.setViewInfo(devId, devId, position, ch)
        mRealPlay?.StartAV(false, true)

    }

    /**
     * Sends the saved MDVR address as both server arguments to NetClient, together with the fixed
     * port 6605.
     */
    fun updateServer(): Boolean {
        val strSvr = sessionManager.getMdvripaddress()
        val nPort = 6605
        NetClient.SetDirSvr(strSvr, strSvr, nPort, 0)
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_back -> {
                finish()
            }
            // Turning sound off is always allowed, but turning it on requires that playback has
            // begun.
            R.id.btn_sound_watchlive -> {
                if (isSoundOn) {
                    stopSound()
                    isSoundOn = false
                    Log.e(TAG, "sound  not playing_____________")
                    this.findViewById<ImageView>(R.id.btn_sound_watchlive)
                        .setImageResource(R.drawable.ic_sound);
                } else {
                    if (onBeginPlay) {
                        playSound()
                        isSoundOn = true
                        Log.e(TAG, "sound   playing______________")
                        this.findViewById<ImageView>(R.id.btn_sound_watchlive)
                            .setImageResource(R.drawable.ic_sound_active);
                    } else {
                        appUtils.showToastMessage("No video")
                    }
                }
            }
            // Pausing requires that playback has begun; resuming calls StartAV again without
            // checking onBeginPlay.
            R.id.btn_strt_stop_watchlive -> {
                if (isVideooPlayed) {
                    if (onBeginPlay) {
                        pauseVideo()
                        isVideooPlayed = false
                        Log.e(TAG, "video paused _____________")
                        this.findViewById<ImageView>(R.id.btn_strt_stop_watchlive)
                            .setImageResource(R.drawable.ic_play);
                    } else {
                        appUtils.showToastMessage("No video")
                    }
                } else {
                    playVideo()
                    isVideooPlayed = true
                    Log.e(TAG, "video play+++++++++++=")
                    this.findViewById<ImageView>(R.id.btn_strt_stop_watchlive)
                        .setImageResource(R.drawable.ic_pause);
                }
            }
            R.id.btn_save_video_watchlive -> {
                // When a recording is stopped by hand, the countdown is cancelled first so its
                // onFinish cannot stop the recording a second time, and then the timer label is
                // cleared and hidden.
                if (isSaving) {
                    timer?.cancel()
                    this.findViewById<TextView>(R.id.txt_timer_watchlivevideo)
                        .setText("");
                    this.findViewById<TextView>(R.id.txt_timer_watchlivevideo)
                        .visibility = View.GONE
                    stopSavingVideo()
                    isSaving = false
                    Log.e(TAG, "saving start_____________")
                    this.findViewById<ImageView>(R.id.btn_save_video_watchlive)
                        .setImageResource(R.drawable.ic_download);
                } else {
                    // Cancels any timer left over from an earlier recording before a new one is
                    // created, so only one countdown updates the label at a time.
                    timer?.cancel()

                    if (onBeginPlay) {
                        this.findViewById<TextView>(R.id.txt_timer_watchlivevideo)
                            .visibility = View.VISIBLE
                        // showTimer returns a new timer that has not started, so the caller must
                        // call start on it.
                        timer = showTimer()
                        timer?.start()
                        startSavingVideo()
                        isSaving = true
                        Log.e(TAG, "saving stop______________")
                        this.findViewById<ImageView>(R.id.btn_save_video_watchlive)
                            .setImageResource(R.drawable.ic_download_active);
                    } else {
                        appUtils.showToastMessage("No video")
                    }
                }
            }
            R.id.btn_capture_watchlive -> {
                if (onBeginPlay) {
                    captureImage()
                } else {
                    appUtils.showToastMessage("No video")
                }
            }
            R.id.btn_fullscreen_watchlive -> {
            }

        }
    }


    override fun onPtzCtrl(videoView: VideoView?, ctrlVal: Int) {
    }

    /**
     * Invoked by RealPlay once frames begin to arrive; this is the only place the loading dialog
     * is dismissed.
     */
    override fun onBeginPlay() {
        onBeginPlay = true
        if (dialog != null) {
            dialog.dismiss()
        }
        Log.e(TAG, "on being played ....")
    }

    override fun onMoveLeft(videoView: VideoView?, offset: Int) {
    }

    override fun onClick(videoView: VideoView?, clickType: Int) {
    }

    override fun onMoveRight(videoView: VideoView?, offset: Int) {
    }

    override fun onDbClick(videoView: VideoView?, flag: Int) {
    }

    /**
     * Tears down the network client, then stops the stream, any recording and its countdown, and
     * sound on the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the countdown here stops onFinish from running later against the destroyed
        // activity's views.
        timer?.cancel()
        NetClient.UnInitialize()
        mRealPlay?.StopAV()
        mRealPlay?.stopRecord()
        mRealPlay?.stopSound()
    }

    fun stopSound() {
        Log.e(TAG, "stop sound called --->")
        mRealPlay?.stopSound()
    }

    fun playSound() {
        mRealPlay?.playSound()
        Log.e(TAG, "start sound called --->")
    }

    fun playVideo() {
        mRealPlay?.StartAV(false, true)
    }

    fun pauseVideo() {
        mRealPlay?.StopAV()
    }

    fun startSavingVideo() {
        mRealPlay?.startRecord()
    }

    /**
     * Used by both the record button and the countdown's onFinish; the storage toast is shown
     * before the player stops recording.
     */
    fun stopSavingVideo() {
        appUtils.showToastMessage(getString(R.string.record_storage))
        mRealPlay?.stopRecord()
    }

    fun captureImage() {
        Log.e(TAG, "capture image --->")
        // The snapshot toast is shown right after savePngFile, whatever that call returns.
        mRealPlay?.savePngFile()
        appUtils.showToastMessage(getString(R.string.snap_storage))
    }

    fun showTimer(): CountDownTimer? {
        return object : CountDownTimer(millisInFuture, duration) {
            /**
             * Shows the whole seconds left; for example, 45500 ms remaining is shown as "45".
             */
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.txt_timer_watchlivevideo).setText((millisUntilFinished / 1000).toString())
            }

            /**
             * Repeats the stop branch of the record button (stop recording, reset the flag, hide
             * the label, restore the icon), so the screen state matches a manual stop.
             */
            override fun onFinish() {
                stopSavingVideo()
                isSaving = false
                findViewById<TextView>(R.id.txt_timer_watchlivevideo).setText("");
                findViewById<TextView>(R.id.txt_timer_watchlivevideo).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_save_video_watchlive)
                    .setImageResource(R.drawable.ic_download);
            }
        }
    }

}
