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

import model.VehicleStatus

/**
 * Shows one card per vehicle of the chosen status: vehicle, status, driver, speed, time and place.
 */
class PichartAdapter(
    var context: Context,
    var dataSet: List<VehicleStatus>
) : RecyclerView.Adapter<PichartAdapter.PichartViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    private val validation = Validation()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PichartViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_pichart, parent, false)
        return PichartViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: PichartViewHolder, position: Int) {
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
    fun filterList(dataSet: List<VehicleStatus>) {
        this.dataSet = dataSet
        notifyDataSetChanged()
    }

    private fun value(text: String?): String = validation.checkValidation(text, context)

    private fun label(id: Int, text: String?): String = context.getString(id) + ": " + value(text)

    inner class PichartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val vehicleNumber: TextView = itemView.findViewById(R.id.txt_vehicle_number_pichart)
        private val vehicleName: TextView = itemView.findViewById(R.id.txt_vehicle_name_pichart)
        private val status: TextView = itemView.findViewById(R.id.txt_status_pichart)
        private val driverName: TextView = itemView.findViewById(R.id.txt_driver_name_pichart)
        private val speed: TextView = itemView.findViewById(R.id.txt_speed_pichart)
        private val date: TextView = itemView.findViewById(R.id.txt_date_pichart)
        private val location: TextView = itemView.findViewById(R.id.txt_location_pichart)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindItems(vehicle: VehicleStatus) {
            vehicleNumber.text = value(vehicle.vehicleno)
            vehicleName.text = label(R.string.vehicle_name, vehicle.vehiclename)
            status.text = Constants.getVehicleStatusValue(context, vehicle.vehiclestatus ?: "")
            driverName.text = label(R.string.driver_name, vehicle.drivername)
            speed.text = label(R.string.speed, vehicle.speed)
            date.text = value(vehicle.datetime)
            location.text = label(R.string.location, vehicle.location)
        }

        override fun onClick(v: View?) {
            recyclerViewOnItemClickListener?.onItemClick(adapterPosition, itemView)
        }
    }
}
