/*
 * Carries an app's name, version, version code and category, all as strings.
 */
package com.syrivan.mdvrfms.model

class CheckAppUpdateModel(
    var appName: String,
    var appVersion: String,
    var appVersionCode: String,
    var appCategory: String
)
