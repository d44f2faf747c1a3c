/*
 * Data classes for a TM status response: status, message, and rows of vehicle number, TM status,
 * location and time.
 */
package com.syrivan.mdvrfms.parser

class TmStatusParser {
    object Model {
        data class Result(var status: String, var message: String, var data: List<TransitMixer>)

        data class TransitMixer(var vehicleno: String, var tmstatus: String, var location: String, var datetime: String)
    }
}
