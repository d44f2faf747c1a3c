/*
 * Result holds every field as a String, including fcmenabled, mdvrenabled and passwordvalidation,
 * while SessionManager's matching setters take booleans.
 */
package parser

class ClientLoginParser {
    object Model {
        data class Result(
            var status: String,
            var message: String,
            var url: String,
            var languageid: String,
            var mdvripaddress: String,
            var fcmenabled: String,
            var mdvrenabled: String,
            var passwordvalidation: String
        )
    }
}
