package com.syrivan.mdvrfms.model

/**
 * The parameters have no val or var, so no values are stored.
 */
class RequestVideoModel (
    unitNo: String,
    alertDateTime: String,
    alertTypeMasterId: String
)
