/*
 * Lists the live status rows, passing each row's vehiclestatus, or an empty string when it is
 * null, through Constants.getVehicleStatusValue for the status slot.
 */
package adapter

import android.content.Context
import com.syrivan.mdvrfms.commonclasses.Constants
import model.DynamicModel

/** The live status rows. */
class DynamicListAdapter(context: Context, dataSet: List<DynamicModel>) : VehicleRowsAdapter<DynamicModel>(context, dataSet) {
    override fun fields(row: DynamicModel) = listOf(row.vehicleno, row.vehiclename,
        Constants.getVehicleStatusValue(context, row.vehiclestatus ?: ""), row.drivername, row.speed, row.tracktime, row.location)
}
