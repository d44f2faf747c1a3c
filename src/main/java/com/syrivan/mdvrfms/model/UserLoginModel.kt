/*
 * Login request body; UserLogin fills both fields with encrypted text.
 */
package com.syrivan.mdvrfms.model

class UserLoginModel(
    var username: String,
    var password: String
)
