// Stand-in for the MDVR video SDK's NetClient: keeps its directory and the server it is given.
package com.babelstar.gviewer

object NetClient {
    var directory: String? = null
        private set
    var server: String? = null
        private set
    var lanServer: String? = null
        private set
    var port = 0
        private set
    var initialized = false
        private set

    fun Initialize(directory: String?) {
        this.directory = directory
        initialized = true
    }

    fun SetDirSvr(server: String?, lanServer: String?, port: Int, lanPort: Int) {
        this.server = server
        this.lanServer = lanServer
        this.port = port
    }

    fun UnInitialize() {
        initialized = false
    }
}
