package model

/**
 * One camera channel of an MDVR unit.
 */
class ChannelModel(private val devId: String, channels: Int, val chanelNumber: Int, val chanelName: String) {
    fun getDeviceId() = devId
}
