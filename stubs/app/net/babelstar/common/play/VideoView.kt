// Stand-in for the MDVR video SDK's VideoView: a plain View; a double tap calls its RealPlay listener's onDbClick.
package net.babelstar.common.play

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    internal var realPlay: RealPlay? = null
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            realPlay?.let { it.listener?.onDbClick(this@VideoView, it.channel) }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
