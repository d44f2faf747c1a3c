package com.syrivan.mdvrfms.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syrivan.mdvrfms.R
import com.potyvideo.library.AndExoPlayerView

/**
 * Shows one auto-playing video per URL in data; clicks are reported through the two nullable
 * callbacks, and a null callback makes a click do nothing.
 */
class VideoListAdapter(data: ArrayList<String>, context: Context):RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

   var data:ArrayList<String> = data
   var context = context
   /**
    * Read only while binding; the enlarge handler sets it before notifyDataSetChanged and resets
    * it to false after the rebind it asks for.
    */
   var stopVideo:Boolean=false
    var onItemClick: ((String) -> Unit)? = null
    var onBtnDownloadClick: ((Int) -> Unit)? = null
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var videoView: AndExoPlayerView? = itemView.findViewById<AndExoPlayerView>(R.id.videoView)
        var imgEnlarge: ImageView? = itemView.findViewById<ImageView>(R.id.imgEnlarge)
        var btnDownload: Button? = itemView.findViewById<Button>(R.id.btnDownload)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View? = LayoutInflater.from(parent.context)
            .inflate(R.layout.video_items_list, parent, false)
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The source is set on every bind, so a recycled holder switches to the URL at its new
        // position.
        holder.videoView!!.setSource(data[position])
        holder.videoView!!.setPlayWhenReady(true)
        if(stopVideo){
            holder.videoView!!.pausePlayer()
        }
        holder.imgEnlarge!!.setOnClickListener(View.OnClickListener {
            // Rebind with stopVideo set so every visible player pauses before the item opens
           stopVideo=true
            notifyDataSetChanged()
            // The rebind runs at the next layout; this post runs after it.
            holder.itemView.post { stopVideo=false }
            // Passes the URL at the position captured when this holder was bound.
            onItemClick?.invoke(data[position])
        })
        holder.btnDownload!!.setOnClickListener(View.OnClickListener {
            // Passes the position index rather than the URL.
            onBtnDownloadClick?.invoke(position)
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
