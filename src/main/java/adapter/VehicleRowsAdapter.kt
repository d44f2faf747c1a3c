/*
 * Shows a list of any row type as row_vehicle cards in a RecyclerView. For each position,
 * onBindViewHolder asks the subclass's fields for seven strings in a fixed order, and the view
 * holder writes them into the card. Every value goes through Validation, so missing ones show the
 * localized NA, and four of them also get a localized label in front. filterList replaces the
 * whole list, and a tap on a card reports its position and view to the listener, if one is set.
 */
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

/**
 * One card per row (row_vehicle): vehicle number, name, status, driver, speed, time and place.
 * Subclasses say which of the model's fields go there.
 */
abstract class VehicleRowsAdapter<T>(
    var context: Context,
    var dataSet: List<T>
) : RecyclerView.Adapter<VehicleRowsAdapter<T>.RowViewHolder>() {
    /**
     * While this is null, taps on cards do nothing.
     */
    var recyclerViewOnItemClickListener: RecyclerViewOnItemClickListener? = null
    private val validation = Validation()

    /** The row's vehicle number, vehicle name, status text, driver, speed, time and location. */
    abstract fun fields(row: T): List<String?>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_vehicle, parent, false)
        return RowViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bindItems(fields(dataSet[position]))
    }

    fun setRecyclerViewItemClickLister(
        onRecyclerviewItemClickListener: RecyclerViewOnItemClickListener
    ) {
        this.recyclerViewOnItemClickListener = onRecyclerviewItemClickListener
    }

    fun filterList(dataSet: List<T>) {
        this.dataSet = dataSet
        // No diff is computed, so every visible row is bound again with the new list.
        notifyDataSetChanged()
    }

    /**
     * Null, "", "-", "null" and "NA" all come out as the localized NA string; any other text is
     * returned unchanged.
     */
    private fun value(text: String?): String = validation.checkValidation(text, context)

    /**
     * For example, R.string.speed with "40" gives the speed label, then ": 40"; with null it gives
     * the label, then ": " and the NA string.
     */
    private fun label(id: Int, text: String?): String = context.getString(id) + ": " + value(text)

    inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private fun text(id: Int): TextView = itemView.findViewById(id)

        init {
            itemView.setOnClickListener(this)
        }

        // The list needs at least seven entries, indexed 0 to 6; a shorter one throws
        // IndexOutOfBoundsException here while binding.
        fun bindItems(fields: List<String?>) {
            text(R.id.txt_vehicle_number_row).text = value(fields[0])
            text(R.id.txt_vehicle_name_row).text = label(R.string.vehicle_name, fields[1])
            text(R.id.txt_status_row).text = value(fields[2])
            text(R.id.txt_driver_name_row).text = label(R.string.driver_name, fields[3])
            text(R.id.txt_speed_row).text = label(R.string.speed, fields[4])
            text(R.id.txt_time_row).text = value(fields[5])
            text(R.id.txt_location_row).text = label(R.string.location, fields[6])
        }

        override fun onClick(v: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no longer bound
            // to a row, and the listener then receives that value.
            recyclerViewOnItemClickListener?.onItemClick(adapterPosition, itemView)
        }
    }
}
