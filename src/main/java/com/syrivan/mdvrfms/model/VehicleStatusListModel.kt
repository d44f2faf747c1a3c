/*
 * Carries user id, list type and paging values, all held as strings.
 */
package com.syrivan.mdvrfms.model

data class VehicleStatusListModel(
    var userid: String,
    var listtype: String,
    var pageNo: String,
    var pageSize: String
)
