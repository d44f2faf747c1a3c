/*
 * Result is an empty class nested under a namespacing Model object.
 */
package parser

class VideoParser {
    object Model {
        class Result
    }
}
