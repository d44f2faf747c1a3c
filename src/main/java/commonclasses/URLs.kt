package commonclasses

/**
 * Base URL of the client-authorization server (ends with "/"); the "mdvr.url" system property sets it.
 */
object URLs {
    @JvmField
    var PRODUCTION_URL: String = System.getProperty("mdvr.url") ?: "http://127.0.0.1:8080/"
}
