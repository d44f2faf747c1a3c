package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.mdvrfms.R
import com.syrivan.mdvrfms.Validation
import com.syrivan.mdvrfms.commonclasses.Constants

import callalia.RecyclerViewOnItemClickListener

import model.DynamicModel

/**
 * Shows one card per live status row: vehicle, status, driver, speed, time and place.
 */
class DynamicListAdapter(
    var context: Context,
    var dataSet: List<DynamicModel>
) : RecyclerView.Adapter<DynamicListAdapter.DynamicViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    private val validation = Validation()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_dynamic, parent, false)
        return DynamicViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: DynamicViewHolder, position: Int) {
        holder.bindItems(dataSet[position])
    }

    fun setRecyclerViewItemClickLister(
        onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener
    ) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    /**
     * Swaps in a whole new list and redraws every row. The list is kept by reference, not copied.
     */
    fun filterList(dataSet: List<DynamicModel>) {
        this.dataSet = dataSet
        notifyDataSetChanged()
    }

    private fun value(text: String?): String = validation.checkValidation(text, context)

    private fun label(id: Int, text: String?): String = context.getString(id) + ": " + value(text)

    inner class DynamicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val vehicleNumber: TextView = itemView.findViewById(R.id.txt_vehicle_number_dynamic)
        private val vehicleName: TextView = itemView.findViewById(R.id.txt_vehicle_name_dynamic)
        private val status: TextView = itemView.findViewById(R.id.txt_status_dynamic)
        private val driverName: TextView = itemView.findViewById(R.id.txt_driver_name_dynamic)
        private val speed: TextView = itemView.findViewById(R.id.txt_speed_dynamic)
        private val time: TextView = itemView.findViewById(R.id.txt_time_dynamic)
        private val location: TextView = itemView.findViewById(R.id.txt_location_dynamic)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindItems(vehicle: DynamicModel) {
            vehicleNumber.text = value(vehicle.vehicleno)
            vehicleName.text = label(R.string.vehicle_name, vehicle.vehiclename)
            status.text = Constants.getVehicleStatusValue(context, vehicle.vehiclestatus ?: "")
            driverName.text = label(R.string.driver_name, vehicle.drivername)
            speed.text = label(R.string.speed, vehicle.speed)
            time.text = value(vehicle.tracktime)
            location.text = label(R.string.location, vehicle.location)
        }

        override fun onClick(v: View?) {
            recyclerViewOnItemClickListener?.onItemClick(adapterPosition, itemView)
        }
    }
}
