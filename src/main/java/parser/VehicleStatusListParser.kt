/*
 * Result pairs status and message strings with a list of VehicleStatus rows.
 */
package parser

import model.VehicleStatus

class VehicleStatusListParser {
    object Model {
        data class Result(var status: String, var message: String, var data: List<VehicleStatus>)
    }
}
