/*
 * Result is an empty class nested under a namespacing Model object.
 */
package parser

class SessionIdParser {
    object Model {
        class Result
    }
}
