/*
 * Holds a result type with a status string and a message string.
 */
package com.syrivan.mdvrfms.callalia

class TokenParser {
    object Model {
        data class Result(var status: String, var message: String)
    }
}
