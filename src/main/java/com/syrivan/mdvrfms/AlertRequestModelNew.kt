/*
 * Holds a user id, a page number and a page size, each kept as a string.
 */
package com.syrivan.mdvrfms

class AlertRequestModelNew {
    var userid:String
    var pageNo: String
    var pageSize: String

    constructor(userid:String, pageNo:String, pageSize:String){
        this.userid = userid
        this.pageNo = pageNo
        this.pageSize = pageSize
    }
}
