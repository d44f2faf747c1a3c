/*
 * Holds a client name and a password as two mutable strings.
 */
package com.syrivan.mdvrfms.model

class ClientLoginModel(
    var ClientName:String,
    var Password:String
)
