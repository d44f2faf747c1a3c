/*
 * Shows vehicle status summaries, one row per map. Each row shows the "statusNames" entry as its
 * label and the "value" entry as its count. The "color" entry is parsed and painted behind both
 * the colour swatch and the count. Taps go to a RecyclerViewOnItemClickListener, which can only be
 * set through a HomeActivity, together with the tapped row's position.
 */
package adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.mdvrfms.HomeActivity
import com.syrivan.mdvrfms.R

import callalia.RecyclerViewOnItemClickListener

/**
 * Each map in the list is one row. bindItems reads the keys "statusNames", "value" and "color".
 */
class VehicleStatusListAdapter(var vehivlestatusList: ArrayList<HashMap<String, String>>) :
    RecyclerView.Adapter<VehicleStatusListAdapter.VehiclestatusViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehiclestatusViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.singlerowgraphlistitems, parent, false)
        return VehiclestatusViewHolder(view, vehivlestatusList)
    }

    override fun getItemCount(): Int {
        Log.e("VehistatuslistAdapter", "${vehivlestatusList.size}")
        return vehivlestatusList.size
    }

    override fun onBindViewHolder(holder: VehiclestatusViewHolder, position: Int) {
        holder.bindItems(vehivlestatusList[position])
    }

    /**
     * HomeActivity implements RecyclerViewOnItemClickListener, so it serves as the click listener.
     */
    fun setRecyclerViewItemClickLister(onRecyclerviewItemClickListener: HomeActivity) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    inner class VehiclestatusViewHolder(
        itemView: View,
        var vehivlestatusList: ArrayList<HashMap<String, String>>
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var lstTxtStatus: TextView? = null
        private var lstTxtNoOfVehicle: TextView? = null
        private var btnListColor: TextView? = null

        init {
            lstTxtStatus = itemView.findViewById(R.id.lstTxtStatus)
            lstTxtNoOfVehicle = itemView.findViewById(R.id.lstTxtNoOfVehicle)
            btnListColor = itemView.findViewById(R.id.btnListColor)
        }

        /**
         * A missing "statusNames" or "value" key gives null text, which the TextView shows as
         * empty. The "color" value must be in a form Color.parseColor accepts, such as "#FF0000"
         * or "red"; anything else makes parseColor throw during the bind.
         */
        fun bindItems(vehicleStatusDetail: HashMap<String, String>) {
            if (lstTxtStatus != null) {
                lstTxtStatus!!.text = vehicleStatusDetail.get("statusNames")
            }
            if (lstTxtNoOfVehicle != null) {
                lstTxtNoOfVehicle!!.text = vehicleStatusDetail.get("value")
            }
            // The same colour goes on the swatch and the count's background, so a status and its
            // number share one colour.
            btnListColor?.setBackgroundColor(Color.parseColor(vehicleStatusDetail.get("color")))
            lstTxtNoOfVehicle?.setBackgroundColor(Color.parseColor(vehicleStatusDetail.get("color")))
            itemView.setOnClickListener(this)
        }

        /**
         * Only taps on the whole row are forwarded. The position comes from adapterPosition at tap
         * time and may be -1 if the row has gone.
         */
        override fun onClick(v: View?) {
            if (v == itemView) {
                if (recyclerViewOnItemClickListener != null) {
                    recyclerViewOnItemClickListener!!.onItemClick(adapterPosition, v)
                }
            }
        }
    }
}
