/*
 * Result holds status, message, userid, ctype and isgroupenable, all as Strings.
 */
package parser

class UserLoginParser {
    object Model {
        data class Result(
            var status: String,
            var message: String,
            var userid: String,
            var ctype: String,
            var isgroupenable: String
        )
    }
}
