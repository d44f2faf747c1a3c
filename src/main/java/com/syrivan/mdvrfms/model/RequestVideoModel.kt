package com.syrivan.mdvrfms.model

/**
 * The body of RequestAlertVideo: each value is kept and sent under its name.
 */
class RequestVideoModel (
    val unitNo: String,
    val alertDateTime: String,
    val alertTypeMasterId: String
)
