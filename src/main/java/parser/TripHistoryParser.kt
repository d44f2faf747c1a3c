/*
 * Result carries status, message and TripsHistory points, under historyData rather than data.
 */
package parser

import model.TripsHistory

class TripHistoryParser {
    object Model {
        data class Result(var status: String, var message: String, var historyData: List<TripsHistory>)
    }
}
