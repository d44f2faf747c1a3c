/*
 * Pairs a user id with an alert id, both as mutable strings.
 */
package com.syrivan.mdvrfms.model

class AlertDetailModel (
    var userid: String,
    var alertId: String

)
