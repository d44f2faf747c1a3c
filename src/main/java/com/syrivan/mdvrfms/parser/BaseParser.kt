/*
 * Nests a status and message string pair inside the Model object.
 */
package com.syrivan.mdvrfms.parser

class BaseParser {

    object Model {

        data class Result(
                var status: String,
                var message: String
        )


    }


}
