/*
 * Pairs a vehicle number with an ignition date string, compared by value as a data class.
 */
package com.syrivan.mdvrfms.model

data class IgnitionDetailsModel(
    var VehicleNo: String,
    var IgnitionDate: String,
)
