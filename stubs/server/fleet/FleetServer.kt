// Stands in for the fleet server: the HTTP API of callalia/MdvrApiService.kt that the app's jobs call, answered from a
// JSON data file, with every request field decrypted and every response field encrypted by the app's own Encrypted.
package fleet

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.syrivan.mdvrfms.commonclasses.Encrypted
import java.io.File
import java.net.InetSocketAddress

class User {
    var userid = ""
    var username = ""
    var password = ""
    var ctype = ""
    var isgroupenable = "0"
    var vehicles = mutableListOf<String>()
}

/** The data: records are maps of wire field names to plain text; dates "yyyy-MM-dd HH:mm:ss". */
class Fleet {
    var minAppVersionCode = 0
    var clients = mutableListOf<MutableMap<String, String>>()
    var users = mutableListOf<User>()
    var vehicles = mutableListOf<MutableMap<String, String>>()
    var alerts = mutableListOf<MutableMap<String, String>>()
    var trips = mutableListOf<MutableMap<String, String>>()
    var routePoints = mutableListOf<MutableMap<String, String>>()
    var transitMixers = mutableListOf<MutableMap<String, String>>()
    /** userid to the device token last sent by UpdateDeviceTokenV2 */
    var tokens = mutableMapOf<String, String>()
    /** the RequestAlertVideo requests received, decrypted */
    var videoRequests = mutableListOf<Map<String, String>>()
}

class FleetServer {
    lateinit var fleet: Fleet
    lateinit var url: String
    private lateinit var http: HttpServer
    private val gson = Gson()
    private val words = mapOf("m" to "moving", "i" to "idle", "s" to "stop", "ia" to "inactive", "io" to "service", "np" to "not polling")

    /** data: a file path or the JSON text itself; answers the base URL, ending with "/". */
    fun start(port: Int = 0, data: String = "stubs/fleet.json"): String {
        fleet = gson.fromJson(if (data.trimStart().startsWith("{")) data else File(data).readText(), Fleet::class.java)
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { answer(it) }
        http.start()
        url = "http://127.0.0.1:${http.address.port}/"
        return url
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        try {
            val raw = gson.fromJson(ex.requestBody.reader().readText(), Map::class.java) ?: emptyMap<Any, Any>()
            val req = raw.entries.associate { it.key.toString() to Encrypted.decryptData(it.value.toString()) }
            val reply = reply(ex.requestURI.path.substringAfterLast('/'), req)
            val bytes = if (reply == null) null else gson.toJson(enc(reply)).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1L)
            bytes?.let { ex.responseBody.write(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            ex.sendResponseHeaders(500, -1)
        } finally {
            ex.close()
        }
    }

    private fun enc(v: Any?): Any? = when (v) {
        is String -> Encrypted.encryptData(v)
        is Map<*, *> -> v.mapValues { enc(it.value) }
        is List<*> -> v.map { enc(it) }
        else -> v
    }

    private fun ok(vararg p: Pair<String, Any?>) = mapOf("status" to "success", "message" to "Success") + p
    private fun fail(message: String = "No Records found") = mapOf("status" to "failure", "message" to message)

    /** Pages count from 1 (below 1 is the first); a page past the end is a failure. */
    private fun page(rows: List<Map<String, String?>>, req: Map<String, String>): Map<String, Any?> {
        val size = req["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val from = (maxOf(req["pageNo"]?.toIntOrNull() ?: 1, 1) - 1) * size
        return if (from >= rows.size) fail() else ok("data" to rows.drop(from).take(size))
    }

    private fun listed(rows: List<Map<String, String?>>, key: String = "data") = if (rows.isEmpty()) fail() else ok(key to rows)

    private fun matches(v: Map<String, String>, type: String) =
        type.equals("a", true) || words[type.lowercase()]?.let { v["vehiclestatus"].orEmpty().contains(it, true) } == true

    /** The fields of an alert and its vehicle that the push paths read (and decrypt) from GetAlertDetail. */
    private val detailFields = setOf("vehicleno", "vehiclename", "alerttype", "username", "temperature", "mobileno",
        "alertdatetime", "location", "speed", "lat", "lon", "isActive")

    private fun vehicle(no: String?) = fleet.vehicles.find { it["vehicleno"] == no }

    private fun withSlno(vs: List<Map<String, String>>) = vs.mapIndexed { i, v -> v + ("slno" to "${i + 1}") }

    private fun alert(a: Map<String, String>): Map<String, String?> {
        val v = vehicle(a["vehicleno"]).orEmpty()
        // An alert may carry its own video flag ("2": the video is still on the device).
        val video = a["videopresent"] ?: if (a["videofiles"].isNullOrEmpty()) "0" else "1"
        return v + a + mapOf("unitno" to v["mdvrunitno"], "videopresent" to video)
    }

    /** "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm:ss" */
    private fun shown(t: String?) = t?.replace(Regex("""(\d{4})-(\d\d)-(\d\d)"""), "$3/$2/$1")

    private fun reply(path: String, req: Map<String, String>): Map<String, Any?>? {
        val user = fleet.users.find { it.userid == req["userid"] }
        val mine = user?.vehicles.orEmpty()
        val own = fleet.vehicles.filter { it["vehicleno"] in mine }
        return when (path) {
            "URLAuthorization" -> fleet.clients.find { it["name"] == req["ClientName"] && it["password"] == req["Password"] }
                ?.let { ok("url" to url) + (it - "name" - "password") }
                ?: (fail("Invalid client name or password") + listOf("fcmenabled", "mdvrenabled", "passwordvalidation").associateWith { "0" })
            "Login" -> fleet.users.find { it.username == req["username"] && it.password == req["password"] }
                ?.let { ok("userid" to it.userid, "ctype" to it.ctype, "isgroupenable" to it.isgroupenable) }
                ?: fail("Invalid user name or password")
            "CheckAppUpdate" ->
                ok("forceupdate" to if ((req["appVersionCode"]?.toIntOrNull() ?: 0) < fleet.minAppVersionCode) "1" else "0")
            "Logout", "UpdateDeviceTokenV2" -> when {
                user == null -> fail("Invalid user")
                path == "Logout" -> ok().also { fleet.tokens.remove(user.userid) }
                else -> ok().also { fleet.tokens[user.userid] = req["deviceToken"].orEmpty() }
            }
            "GetVehicleStats" -> if (user == null) fail() else ok("data" to listOf("M", "I", "S", "IA", "IO", "NP")
                .map { t -> mapOf("listtype" to t, "count" to own.count { matches(it, t) }.toString()) })
            "GetVehicleStatusList" -> page(withSlno(own.filter { matches(it, req["listtype"].orEmpty()) }), req)
            "GetVehicleStatus" -> page(own.map { it + ("tracktime" to it["datetime"]) }, req)
            "GetAlertStatus" -> page(fleet.alerts.filter { it["vehicleno"] in mine }
                .sortedByDescending { it["alertdatetime"] }.map { alert(it) }, req)
            "GetAlertDetail" -> fleet.alerts.find { it["id"] == req["alertId"] && it["vehicleno"] in mine }
                ?.let { ok("data" to listOf(alert(it).filterKeys { k -> k in detailFields })) } ?: fail()
            "RequestAlertVideo" -> fleet.videoRequests.add(req).let {
                if (fleet.alerts.any { it["alerttypeid"] == req["alertTypeMasterId"] && it["videopresent"] == "2" }) ok() else fail()
            }
            "GetTransitMixerStatus" -> listed(fleet.transitMixers.filter { it["vehicleno"] in mine })
            "GetIgnitionDetails" -> listed(fleet.trips
                .filter { it["vehicleno"] == req["VehicleNo"] && it["start"].orEmpty().startsWith(req["IgnitionDate"].orEmpty()) }
                .map { mapOf("start" to shown(it["start"]), "end" to shown(it["end"]), "distance" to it["distance"]) })
            "GetIgnitionHistoryDetails" -> listed(fleet.routePoints.filter {
                it["vehicleno"] == req["VehicleNo"] && it["time"].orEmpty() in req["ignitionStartDateTime"].orEmpty()..req["ignitionOffDateTime"].orEmpty()
            }, "historyData")
            else -> null
        }
    }
}
