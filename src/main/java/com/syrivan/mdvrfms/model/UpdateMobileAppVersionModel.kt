package com.syrivan.mdvrfms.model

/**
 * The parameters have no val or var, so no properties are kept.
 */
class UpdateMobileAppVersionModel(
    userid: String,
    appVersion: String,
    appSubVersion: String
)
