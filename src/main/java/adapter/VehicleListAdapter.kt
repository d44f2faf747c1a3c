/*
 * Shows a list of VehicleStatus records as cards, one row per record, each inflated from the
 * single_row_video_list layout. Each bind either hides the card, when the record has no usable
 * mdvrunitno, or fills in the vehicle number, location and date-time and makes the card visible. A
 * tap on a row goes to the registered RecyclerViewOnItemClickListener with the row's current
 * adapter position. filterList swaps in a new list and redraws every row.
 */
package adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syrivan.mdvrfms.R

import callalia.RecyclerViewOnItemClickListener

import model.VehicleStatus

class VehicleListAdapter(
    var vehivleList: List<VehicleStatus>,

    ) : RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder>() {
    /**
     * Stays null until setRecyclerViewItemClickLister is called; until then, row taps are logged
     * and then dropped.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_row_video_list, parent, false)
        return VehicleViewHolder(view, vehivleList)
    }

    override fun getItemCount(): Int {
        Log.e("VehivcleAdapter", "${vehivleList.size}")
        return vehivleList.size
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.bindItems(vehivleList[position], position)
    }

    fun setRecyclerViewItemClickLister(
        onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener
    ) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * Keeps the list it is given as the adapter's list. notifyDataSetChanged then makes
     * RecyclerView rebind every visible row against it, so getItemCount and onBindViewHolder use
     * the new list from the next layout pass onward.
     */
    fun filterList(vehivleList: List<VehicleStatus>){
        this.vehivleList = vehivleList
        notifyDataSetChanged()
    }

    inner class VehicleViewHolder(
        itemView: View,
        var vehivleList: List<VehicleStatus>,

        ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var vehicle_number: TextView? = null
        private var vehicle_location: TextView? = null
        private var date:TextView? = null
        private var cardview: CardView?=null

        init {
            vehicle_number = itemView.findViewById(R.id.txt_vehicle_number_video_list)
            vehicle_location = itemView.findViewById(R.id.txt_vehicle_location_video_list)
            date = itemView.findViewById(R.id.txt_date_video_list)
            cardview = itemView.findViewById(R.id.live_video_list_card)
        }

        /**
         * pos is not used here; click handling reads adapterPosition at tap time instead. A value
         * of "", "  " or the literal text "null" all take the hidden branch.
         */
        fun bindItems(vehicleDetail: VehicleStatus, pos: Int) {
            val text = vehicleDetail.mdvrunitno
            // Rows without an MDVR unit number are hidden
            if(text.isNullOrEmpty() || text.isNullOrBlank() || text.equals("null"))
            {
                cardview?.visibility = View.GONE
            }else {
                Log.e("Vehicleadapter", "${vehicleDetail.mdvrunitno}")
                if (vehicle_number != null) {
                    vehicle_number!!.text = vehicleDetail.vehicleno
                }
                if (vehicle_location != null) {
                    vehicle_location!!.text = vehicleDetail.location
                }
                if (date != null) {
                    date!!.text = vehicleDetail.datetime
                }
                // Holders are recycled, so a card hidden for one record would stay hidden for the
                // next record bound to it without this reset to VISIBLE.
                if (cardview != null) {
                    cardview!!.visibility = View.VISIBLE
                }
            }
            // The same holder registers itself on every bind, so the listener is replaced rather
            // than stacked.
            itemView.setOnClickListener(this)

        }

        /**
         * adapterPosition is read at click time, so it reflects inserts and removals since the
         * bind; it can be RecyclerView.NO_POSITION (-1) if the row is no longer in the adapter.
         */
        override fun onClick(v: View?) {
            Log.e("vehiclelist", "clicked------------------")
            if (v == itemView) {
                if (recyclerViewOnItemClickListener != null) {
                    recyclerViewOnItemClickListener!!.onItemClick(
                        adapterPosition,
                        v
                    )
                }
            }
        }

    }
}
