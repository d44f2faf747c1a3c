/*
 * Result pairs status and message strings with a list of AlertsModel rows.
 */
package parser

import model.AlertsModel

class AlertParser {
    object Model {
        data class Result(var status: String, var message: String, var data: List<AlertsModel>)
    }
}
