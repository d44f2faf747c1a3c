/*
 * Shows a live video grid for one vehicle's recorder. onCreate points NetClient at the stored
 * server address, builds a list of four or eight channels based on the session language, and hands
 * it to VideoAdapter in a two-column grid. Tapping a tile opens WatchLiveVideo for that channel,
 * while the toolbar buttons toggle pause, sound, a timed recording and snapshots through the
 * adapter. The flags isVideooPlayed, isSoundOn and isSaving track what was last asked of the
 * adapter, and they choose each button's next action and icon. A progress dialog opened in
 * onCreate is closed through the adapter's dismiss callback or the static dismissDialog, and
 * onDestroy stops adapter activity before releasing NetClient.
 */
package com.syrivan.mdvrfms

import adapter.VideoAdapter
import android.os.Bundle
import android.os.CountDownTimer
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.babelstar.gviewer.NetClient
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import commonclasses.SpacesItemDecoration
import callalia.OnVideoClicklistner
import callalia.onDialogDismiss
import model.ChannelModel

class LiveVideo :  AppCompatActivity(), View.OnClickListener, OnVideoClicklistner, onDialogDismiss {
    lateinit var sessionManager: SessionManager
    private lateinit var adapter: VideoAdapter
    /**
     * Index of the last tapped tile, used for sound and passed to WatchLiveVideo. It stays 0 until
     * a tile is tapped, so sound targets the first channel by default.
     */
    private var clickedPosition: Int = 0
    /**
     * True while a recording and its countdown run; the save button reads it to choose between
     * stopping and starting.
     */
    private var  isSaving = false
    private var isSoundOn = false
    private var mdvrUnitNo = ""
    private lateinit var dialog: AlertDialog
    private var timer: CountDownTimer? = null
    /**
     * Recording limit in milliseconds, with a 1000 ms tick for the on-screen countdown.
     */
    private var millisInFuture  = 91000L
    private var duration  = 1000L
    private val TAG = javaClass.simpleName
    private lateinit var appUtils: AppUtils
    private var account = ""
    private var password = ""

    private var chanelList = mutableListOf<ChannelModel>()
    private var vehicleNo = ""
    companion object{
        /** The progress dialog of the LiveVideo screen open now, if any. */
        private var shownDialog: AlertDialog? = null
        /**
         * Lets code without a reference to the activity close its progress dialog; it does nothing
         * when none is recorded.
         */
        fun dismissDialog(){
            shownDialog?.dismiss()
        }
    }

    /**
     * Registered with the adapter at setDialogDismissLister; it closes the progress dialog only
     * when passed true.
     */
    override fun dismissDialog(isDismiss: Boolean) {
        if (isDismiss){
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        setContentView(R.layout.activity_live_video)
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        // A missing extra gives null, and Kotlin's toString on null yields the text "null", not an
        // empty string.
        vehicleNo =  intent.extras?.getString("vehicleNo").toString()
        mdvrUnitNo =  intent.extras?.getString("mdvrUnitNo").toString()
        findViewById<TextView>(R.id.text_title).text = getString(R.string.Live_video_for) +" ( "+ vehicleNo+" )"
        // Paired with NetClient.UnInitialize in onDestroy.
        NetClient.Initialize("/mnt/sdcard/")

        // updateServer always returns true, so setup continues past this line.
        if (!updateServer()) return

        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_notification).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_strt_stop).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_save_video).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_fullscreen).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_capture).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_sound).setOnClickListener(this)
        // appUtils must exist before the preference reads and the progress dialog below use it.
        appUtils = AppUtils(this)

        account = appUtils.getSharedPrefernce("account")
        password = Encrypted.decryptData(appUtils.getSharedPrefernce("password"))



            dialog = appUtils.showProgressDialog(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            // Recorded in the companion so the static dismissDialog can reach this instance's
            // dialog.
            shownDialog = dialog

        // Japanese-language setups use 4-channel devices, others 8 channels
        if (sessionManager.languageId.equals("ja")){
            // Each entry gets the same unit number and count, a zero-based index and a label from
            // ch1 upward, so the grid has four tiles here and eight in the other branch.
            chanelList.add(ChannelModel(mdvrUnitNo, 4, 0, "ch1"))
            chanelList.add(ChannelModel(mdvrUnitNo, 4, 1, "ch2"))
            chanelList.add(ChannelModel(mdvrUnitNo, 4, 2, "ch3"))
            chanelList.add(ChannelModel(mdvrUnitNo, 4, 3, "ch4"))
        }else {
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 0, "ch1"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 1, "ch2"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 2, "ch3"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 3, "ch4"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 4, "ch5"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 5, "ch6"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 6, "ch7"))
            chanelList.add(ChannelModel(mdvrUnitNo, 8, 7, "ch8"))
        }


        adapter = VideoAdapter(chanelList, this)
        val gridLayoutManager = GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.recyclerview_video).layoutManager  = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerview_video).addItemDecoration(SpacesItemDecoration(2))
        findViewById<RecyclerView>(R.id.recyclerview_video).adapter = adapter
        // Both listeners point back at this activity, which handles tile taps in onVideoClick and
        // dismissal in dismissDialog.
        adapter.setRecyclerViewVideoClickLister(this)
        adapter.setDialogDismissLister(this)


    }

    /**
     * Only taps on the video_view child are handled. If playback is marked as running, it is
     * paused first, then the tapped channel opens full size. The position is sent as a String
     * extra, for example "3" for the fourth tile.
     */
    override fun onVideoClick(position: Int, view: View) {

        when(view.id){
            R.id.video_view -> {
                clickedPosition = position
                Log.e(TAG ,"Onvideo play sound....."+position)

                    if (isVideooPlayed)
                        stopPlayVideo()

                var intent = Intent(this, WatchLiveVideo::class.java)
                    intent.putExtra("position",""+clickedPosition)
                    intent.putExtra("vehicleNo",vehicleNo)
                    intent.putExtra("mdvrUnitNo",mdvrUnitNo)
                startActivity(intent)
                }
        }
    }


    fun updateServer(): Boolean {
        val ip = sessionManager.mdvripaddress
        Log.e("TAG", "api live vided url "+ ip)
        // Passes the stored address in both of the first two positions.
        NetClient.SetDirSvr(ip, ip, 6605, 0)
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.image_back ->{
                finish()
            }
            R.id.image_notification ->{

            }
            R.id.btn_sound ->{

                if (isSoundOn){
                    adapter.stopSound()
                    isSoundOn = false
                    Log.e(TAG ,  "sound  not playing_____________")
                    findViewById<ImageView>(R.id.btn_sound).setImageResource(R.drawable.ic_sound)
                }else {
                    // Sound follows clickedPosition, so after tapping tile 2 the button plays
                    // channel index 2.
                    adapter.playSound(clickedPosition)
                    isSoundOn = true
                    Log.e(TAG ,  "sound   playing______________")
                    findViewById<ImageView>(R.id.btn_sound).setImageResource(R.drawable.ic_sound_active)
                }

            }
            R.id.btn_save_video ->{

                // Manual stop: cancels the countdown, hides it and stops saving, which matches
                // what the timer's onFinish does, plus a toast.
                if (isSaving){
                    timer?.cancel()
                    findViewById<TextView>(R.id.txt_timer).text = ""
                    findViewById<TextView>(R.id.txt_timer).visibility = View.GONE
                    appUtils.showToastMessage(getString(R.string.record_storage))
                    adapter.stopSavingVideo()
                    isSaving = false
                    Log.e(TAG ,  "saving stop_____________")
                    findViewById<ImageView>(R.id.btn_save_video).setImageResource(R.drawable.ic_download)
                } else{
                    // Cancels any earlier countdown so that two timers never write to txt_timer at
                    // once.
                    timer?.cancel()
                    var isVideoStart = adapter.checkVideoStatus()
                    Log.e(TAG ,  "video is start playing"+isVideoStart)
                    // Recording starts only if the adapter reports that video is running;
                    // otherwise a toast is shown and isSaving stays false.
                    if (isVideoStart){
                        findViewById<TextView>(R.id.txt_timer).visibility = View.VISIBLE
                        timer = showTimer()
                        timer?.start()
                        adapter.startSavingVideo()
                        isSaving = true
                        Log.e(TAG ,  "saving start______________")
                        findViewById<ImageView>(R.id.btn_save_video).setImageResource(R.drawable.ic_download_active)
                    }else{
                        appUtils.showToastMessage(getString(R.string.No_video))
                    }

                }

            }
            R.id.btn_fullscreen ->{
            }
            R.id.btn_capture ->{
                // Snapshots follow the same rule as recording and need running video.
                var isVideoStart = adapter.checkVideoStatus()
                Log.e(TAG ,  "video is start playing"+isVideoStart)
                if (isVideoStart){
                    adapter.captureImage()
                    appUtils.showToastMessage(getString(R.string.snap_storage))
                }else {
                    appUtils.showToastMessage(getString(R.string.No_video))
                }

            }
            R.id.btn_strt_stop ->{
                // The toolbar play/stop button and a tile tap both use stopPlayVideo, so they
                // share the isVideooPlayed state.
                stopPlayVideo()
            }
        }
    }

    /**
     * Starts true, so the first press of the play/stop button tries to pause.
     */
    private var isVideooPlayed = true
    /**
     * Toggles playback. Pausing requires checkVideoStatus to be true and otherwise leaves the flag
     * unchanged. Resuming calls playVideo without that check, then swaps the button icon.
     */
    private fun stopPlayVideo() {
        if (isVideooPlayed){
            var isVideoStart = adapter.checkVideoStatus()
            Log.e(TAG ,  "video is start playing"+isVideoStart)
            if (isVideoStart){
                adapter.pauseVideo()
                isVideooPlayed = false
                Log.e(TAG ,  "video paused _____________")
                findViewById<ImageView>(R.id.btn_strt_stop).setImageResource(R.drawable.ic_play)
            }else{
                appUtils.showToastMessage(getString(R.string.No_video))
            }

        }else{

            adapter.playVideo()
            isVideooPlayed = true
            Log.e(TAG ,  "video play+++++++++++=")
            findViewById<ImageView>(R.id.btn_strt_stop).setImageResource(R.drawable.ic_pause)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Playback, sound, saving and its countdown are stopped here, before NetClient is released.
        timer?.cancel()
        dialog.dismiss()
        // Clears the static reference only if it still holds this instance's dialog, so a dialog
        // from another LiveVideo instance that replaced it is kept.
        if (shownDialog == dialog) shownDialog = null
        adapter.stopSound()
        adapter.stopSavingVideo()
        adapter.pauseVideo()
        NetClient.UnInitialize()
    }


    override fun onRestart() {
        super.onRestart()

    }

    /**
     * Builds a countdown that is not yet started; the caller must call start. For example, onTick
     * with 45500 ms left shows "45". When it finishes at 91 seconds, onFinish stops saving and
     * resets the flag, text and icon.
     */
    fun showTimer():CountDownTimer{

        return object : CountDownTimer(millisInFuture,duration) {
            override fun onTick(millisUntilFinished: Long) {

                findViewById<TextView>(R.id.txt_timer).text = ""+((millisUntilFinished)/1000)
            }

            override fun onFinish() {
                adapter.stopSavingVideo()
                isSaving = false
                findViewById<TextView>(R.id.txt_timer).text = ""
                findViewById<TextView>(R.id.txt_timer).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_save_video).setImageResource(R.drawable.ic_download)
            }
        }
    }
}
