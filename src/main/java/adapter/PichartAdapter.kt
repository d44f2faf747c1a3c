/*
 * Fills each vehicle card of the chosen-status list and turns vehiclestatus into display text
 * through Constants.getVehicleStatusValue, passing an empty string when it is null.
 */
package adapter

import android.content.Context
import com.syrivan.mdvrfms.commonclasses.Constants
import model.VehicleStatus

/** The vehicles of the chosen status. */
class PichartAdapter(context: Context, dataSet: List<VehicleStatus>) : VehicleRowsAdapter<VehicleStatus>(context, dataSet) {
    override fun fields(row: VehicleStatus) = listOf(row.vehicleno, row.vehiclename,
        Constants.getVehicleStatusValue(context, row.vehiclestatus ?: ""), row.drivername, row.speed, row.datetime, row.location)
}
