package com.syrivan.mdvrfms.model

/**
 * The body of UpdateMobileAppVersion: each value is kept and sent under its name.
 */
class UpdateMobileAppVersionModel(
    val userid: String,
    val appVersion: String,
    val appSubVersion: String
)
