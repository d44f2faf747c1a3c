package adapter

import android.content.Context
import model.AlertsModel

/** The alerts, with the alert type in the status line. */
class AlertsAdapter(context: Context, dataSet: List<AlertsModel>) : VehicleRowsAdapter<AlertsModel>(context, dataSet) {
    override fun fields(row: AlertsModel) = listOf(row.vehicleno, row.vehiclename,
        row.alerttype, row.drivername, row.speed, row.alertdatetime, row.location)
}
