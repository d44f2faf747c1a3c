/*
 * Plays one live video channel per row through the babelstar RealPlay player. It keeps one player
 * per position in mRealPlay1. Each bind stops any old player in that slot, puts a new one there
 * and lets the holder hook it to the row's VideoView, set the channel info and start the stream.
 * The first begin-play callback from any channel sets the shared onBeginPlay flag and asks the
 * dismiss listener to close its dialog. Recording and image capture act only after that flag is
 * set. Sound, pause, record and capture calls act on every slot that holds a player.
 */
package adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.syrivan.mdvrfms.R

import commonclasses.AppUtils

import callalia.OnVideoClicklistner
import callalia.onDialogDismiss

import model.ChannelModel

import net.babelstar.common.play.RealPlay
import net.babelstar.common.play.VideoView

class VideoAdapter(var chanelList: List<ChannelModel>, context: Context) :
    RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
    val TAG = javaClass.simpleName
    private var dialog: AlertDialog? = null
    var recyclerViewOnVideoClickListener: OnVideoClicklistner? = null
    var dialogDismissListener: onDialogDismiss? = null
    /**
     * The array has one slot per channel, sized from chanelList when the adapter is built. A slot
     * stays null until its position is first bound, so every loop below skips null slots.
     */
    var mRealPlay1: Array<RealPlay?> =
        arrayOfNulls<RealPlay>(chanelList!!.size)
    /**
     * Set to true by the first onBeginPlay callback from any channel, and never set back to false
     * in this class. startSavingVideo, captureImage and checkVideoStatus depend on it.
     */
    var onBeginPlay = false
    var index = -1
    var context: Context? = context
    private val appUtils:AppUtils = AppUtils(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.singlerowvideo, parent, false)
        // Each holder gets the adapter's context, not the parent view's.
        return VideoViewHolder(view, chanelList, context!!)
    }

    override fun getItemCount(): Int {
        return chanelList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Each bind creates a fresh RealPlay in the slot, so a rebind stops the slot's player and
        // starts that channel's stream on a new one.
        mRealPlay1[position]?.StopAV()
        mRealPlay1[position] = RealPlay(context)
        holder.bindItem(chanelList!![position], position)

    }


    fun setRecyclerViewVideoClickLister(onRecyclerviewVideoClickListener: OnVideoClicklistner) {
        this.recyclerViewOnVideoClickListener = onRecyclerviewVideoClickListener
    }

    fun setDialogDismissLister(onDialogDismissListener: onDialogDismiss) {
        this.dialogDismissListener = onDialogDismissListener
    }

    inner class VideoViewHolder(
        itemView: View,
        var chanelList: List<ChannelModel>,
        context: Context
    ) :
        RecyclerView.ViewHolder(itemView), RealPlay.PlayListener {
        private var videoView: VideoView? = null
        private var linear: LinearLayout? = null


        init {
            videoView = itemView.findViewById(R.id.video_view)
            linear = itemView.findViewById(R.id.linear_videoview_container)
        }

        /**
         * Relies on onBindViewHolder having just placed a new RealPlay in slot pos. The steps run
         * in order: attach this row's VideoView, pass the device id and channel number and name,
         * start the stream, then register this holder for play callbacks.
         */
        fun bindItem(channel: ChannelModel, pos: Int) {
            if (mRealPlay1[pos] != null) {
                mRealPlay1[pos]!!.setVideoView(videoView)
            }
            val devId = channel.getDeviceId()
            if (mRealPlay1[pos] != null) {
                mRealPlay1[pos]!!.setViewInfo(
                    devId,
                    devId,
                    channel.chanelNumber,
                    channel.chanelName
                )
            }
            if (mRealPlay1[pos] != null) {
                mRealPlay1[pos]!!.StartAV(false, true)
            }
            if (mRealPlay1[pos] != null) {
                mRealPlay1[pos]!!.setPlayerListener(this)
            }
        }

        override fun onClick(videoView: VideoView?, id: Int) {

        }

        /**
         * Only a double tap on the cell's video_view is forwarded, with the holder's current
         * adapter position and the tapped VideoView.
         */
        override fun onDbClick(videoView: VideoView?, id: Int) {
            val selectdcamera = videoView?.id
            if (selectdcamera != null) {
                if (selectdcamera == R.id.video_view) {
                    if (recyclerViewOnVideoClickListener != null) {
                        recyclerViewOnVideoClickListener!!.onVideoClick(
                            adapterPosition,
                            videoView
                        )
                    }
                }
            }
        }

        override fun onMoveRight(videoView: VideoView?, id: Int) {

        }

        override fun onMoveLeft(videoView: VideoView?, id: Int) {

        }

        /**
         * Each playing channel can call this, so dismissDialog(true) may run once per channel that
         * starts.
         */
        override fun onBeginPlay() {
            Log.e(TAG, "begin called...")
            if (dialogDismissListener != null) {
                dialogDismissListener!!.dismissDialog(true)
            }
            onBeginPlay = true

        }

        override fun onPtzCtrl(videoView: VideoView?, channel: Int) {

        }

    }

    fun stopSound() {
        Log.e(TAG, "stop sound called --->")
        // Every slot, so the picked channel's sound stops whichever it is.
        mRealPlay1.forEach { it?.stopSound() }
    }

    /**
     * pos must be less than the slot count, or the array access throws. A slot that has not been
     * bound yet is ignored.
     */
    fun playSound(pos: Int) {
        mRealPlay1[pos]?.playSound()
        Log.e(TAG, "start sound called --->")
    }

    /**
     * Rebinding all visible rows sends each one through onBindViewHolder, which stops and replaces
     * its player and starts the stream again. For example, after pauseVideo has stopped every
     * slot, calling this restarts the visible channels on new players.
     */
    fun playVideo() {
        Log.e(TAG, "play video called --->")
        notifyDataSetChanged()
    }

    /**
     * Stops each slot's stream but leaves the RealPlay in place, so a later playVideo can rebind
     * it.
     */
    fun pauseVideo() {
        for (i in 0 until chanelList!!.size) {
                Log.e(TAG, "pause video called --->" + i)
                if (mRealPlay1[i] != null) {
                    mRealPlay1[i]!!.StopAV()
                }

        }
    }

    /**
     * Does nothing until some channel has begun playing. After that, it starts recording on every
     * slot that holds a player, whether or not that slot is currently viewing.
     */
    fun startSavingVideo() {
        Log.e(TAG, "onBeginPlay --->" + onBeginPlay)
        if(onBeginPlay) {
            Log.e(TAG, "inside ifff...")
            for (i in 0 until chanelList!!.size) {
                Log.e(TAG, "save video called --->" + mRealPlay1[i]?.isViewing())
                mRealPlay1[i]?.startRecord()
            }
        }
    }

    fun stopSavingVideo() {
        for (i in 0 until chanelList!!.size) {
            Log.e(TAG, " stop save video called --->" + i)
            mRealPlay1[i]?.stopRecord()

        }
    }

    fun checkVideoStatus():Boolean{
        return if(onBeginPlay){
            true
        } else
            false
    }

    /**
     * Saves one PNG per slot that holds a player, and only once playback has begun on some
     * channel.
     */
    fun captureImage() {
        if(onBeginPlay) {
            for (i in 0 until chanelList!!.size) {
                Log.e(TAG, "capture image --->" + i)
                mRealPlay1[i]?.savePngFile()
            }
        }
    }
}
