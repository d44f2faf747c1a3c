/*
 * Holds a single mutable user id string, set by its constructor.
 */
package com.syrivan.mdvrfms

class AlertRequestModel {
    var userid:String
    constructor(userid: String){
        this.userid = userid
    }
}
