/*
 * Result pairs status and message strings with a list of DynamicModel rows.
 */
package parser

import model.DynamicModel

class DynamicListParser {
    object Model {
        data class Result(var status: String, var message: String, var data: List<DynamicModel>)
    }
}
