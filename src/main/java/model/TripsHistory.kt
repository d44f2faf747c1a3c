package model

/**
 * One route point of a trip; fields arrive encrypted.
 */
data class TripsHistory(
    var lat: String,
    var lon: String,
    var speed: String,
    var time: String,
    var direction: String
)
