// Stand-in for the MDVR video SDK's NetClient: keeps the server it is given.
package com.babelstar.gviewer

object NetClient {
    var server: String? = null
        private set
    var port = 0
        private set
    var initialized = false
        private set

    fun Initialize(directory: String?) {
        initialized = true
    }

    fun SetDirSvr(server: String?, lanServer: String?, port: Int, lanPort: Int) {
        this.server = server
        this.port = port
    }

    fun UnInitialize() {
        initialized = false
    }
}
