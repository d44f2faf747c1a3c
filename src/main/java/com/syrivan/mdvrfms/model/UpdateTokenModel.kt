/*
 * Holds a user id, device token and type, and two app version strings.
 */
package com.syrivan.mdvrfms.model

class UpdateTokenModel(
    var userid: String,
    var deviceToken: String,
    var deviceType: String,
    var appVersion: String,
    var appSubVersion: String
)
