package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrivan.mdvrfms.R
import com.syrivan.mdvrfms.Validation

import callalia.RecyclerViewOnItemClickListener

import model.AlertsModel

/**
 * Shows one card per alert: vehicle, alert type, driver, speed, time and place.
 */
class AlertsAdapter(
    var context: Context,
    var dataSet: List<AlertsModel>
) : RecyclerView.Adapter<AlertsAdapter.AlertViewHolder>() {
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    private val validation = Validation()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_alerts, parent, false)
        return AlertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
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
    fun filterList(dataSet: List<AlertsModel>) {
        this.dataSet = dataSet
        notifyDataSetChanged()
    }

    private fun value(text: String?): String = validation.checkValidation(text, context)

    private fun label(id: Int, text: String?): String = context.getString(id) + ": " + value(text)

    inner class AlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val vehicleNumber: TextView = itemView.findViewById(R.id.txt_vehicle_number_alert)
        private val vehicleName: TextView = itemView.findViewById(R.id.txt_vehicle_name_alert)
        private val alertType: TextView = itemView.findViewById(R.id.txt_alert_type_alert)
        private val driverName: TextView = itemView.findViewById(R.id.txt_driver_name_alert)
        private val speed: TextView = itemView.findViewById(R.id.txt_speed_alert)
        private val date: TextView = itemView.findViewById(R.id.txt_date_alert)
        private val location: TextView = itemView.findViewById(R.id.txt_location_alert)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindItems(alert: AlertsModel) {
            vehicleNumber.text = value(alert.vehicleno)
            vehicleName.text = label(R.string.vehicle_name, alert.vehiclename)
            alertType.text = value(alert.alerttype)
            driverName.text = label(R.string.driver_name, alert.drivername)
            speed.text = label(R.string.speed, alert.speed)
            date.text = value(alert.alertdatetime)
            location.text = label(R.string.location, alert.location)
        }

        override fun onClick(v: View?) {
            recyclerViewOnItemClickListener?.onItemClick(adapterPosition, itemView)
        }
    }
}
