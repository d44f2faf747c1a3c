/*
 * Wraps a single mutable user id string as a data class.
 */
package com.syrivan.mdvrfms.model

data class UserIdModel(
    var userid: String
)
