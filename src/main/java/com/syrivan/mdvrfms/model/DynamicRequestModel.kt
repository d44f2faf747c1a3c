/*
 * Holds a user id, page number and page size as strings, compared by value as a data class.
 */
package com.syrivan.mdvrfms.model

data class DynamicRequestModel(
    var userid: String,
    var pageNo: String,
    var pageSize: String
)
