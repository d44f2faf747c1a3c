package commonclasses

/**
 * Base URL of the client-authorization server (ends with "/"): this machine, unless a test or the
 * start sets it.
 */
object URLs {
    @JvmField
    var PRODUCTION_URL: String = "http://127.0.0.1:8080/"
}
