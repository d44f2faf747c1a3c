// Stand-in for AndExoPlayer's AndExoPlayerView: a FrameLayout handing on to android.widget.VideoView.
package com.potyvideo.library

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.VideoView

class AndExoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val videoView = VideoView(context)
    var source: String? = null
        private set

    init {
        addView(videoView)
    }

    fun setSource(url: String) {
        source = url
        videoView.setVideoURI(Uri.parse(url))
    }

    fun setPlayWhenReady(play: Boolean) {
        if (play) videoView.start() else videoView.pause()
    }

    fun pausePlayer() {
        videoView.pause()
    }
}
