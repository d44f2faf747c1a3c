// Stand-in for the MDVR video SDK's RealPlay (a device stream player): keeps viewing, sound and record state, captures its view as PNG.
package net.babelstar.common.play

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import java.io.File

class RealPlay(context: Context?) {
    interface PlayListener {
        fun onClick(videoView: VideoView?, id: Int)
        fun onDbClick(videoView: VideoView?, id: Int)
        fun onMoveRight(videoView: VideoView?, id: Int)
        fun onMoveLeft(videoView: VideoView?, id: Int)
        fun onBeginPlay()
        fun onPtzCtrl(videoView: VideoView?, id: Int)
    }

    var view: VideoView? = null
        private set
    var listener: PlayListener? = null
        private set
    var devIdno: String? = null
        private set
    var channel = 0
        private set
    var channelName: String? = null
        private set
    private var viewing = false
    var sound = false
        private set
    var recording = false
        private set
    var pngFile: File? = null
        private set

    fun setVideoView(videoView: VideoView?) {
        view = videoView
        videoView?.realPlay = this
    }

    fun setViewInfo(devIdno: String?, devName: String?, channel: Int, channelName: String?) {
        this.devIdno = devIdno
        this.channel = channel
        this.channelName = channelName
    }

    fun setPlayerListener(listener: PlayListener?) {
        this.listener = listener
    }

    fun StartAV(talk: Boolean, audio: Boolean) {
        viewing = true
        Handler(Looper.getMainLooper()).post { listener?.onBeginPlay() }
    }

    fun StopAV() {
        viewing = false
    }

    fun isViewing() = viewing

    fun playSound() {
        sound = true
    }

    fun stopSound() {
        sound = false
    }

    fun startRecord() {
        recording = true
    }

    fun stopRecord() {
        recording = false
    }

    fun savePngFile() {
        val v = view ?: return
        val file = File(v.context.getExternalFilesDir(null), "capture/${devIdno}_${channel}_${System.currentTimeMillis()}.png")
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        pngFile = file
    }
}
