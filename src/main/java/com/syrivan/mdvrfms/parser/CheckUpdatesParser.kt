/*
 * Matches the base status and message result, and adds a forceupdate string field.
 */
package com.syrivan.mdvrfms.parser

class CheckUpdatesParser {

    object Model {

        data class Result(
                var status: String,
                var message: String,
                var forceupdate: String
        )
    }
}
