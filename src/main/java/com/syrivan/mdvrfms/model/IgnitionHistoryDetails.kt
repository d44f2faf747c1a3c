/*
 * Holds a vehicle number with ignition start and ignition off date-time strings.
 */
package com.syrivan.mdvrfms.model

class IgnitionHistoryDetails (
    var VehicleNo:String,
    var ignitionStartDateTime:String,
    var ignitionOffDateTime:String
)
