package com.obvotec.mileren.mileren.Service.PostcodeService

/**
 * One postcode as the lookup service returns it; latitude and longitude arrive as strings.
 */
class PostcodeEntry {
    /**
     * A key absent from the JSON keeps its empty default.
     */
    var postcode: String = ""
    var latitude: String = ""
    var longitude: String = ""
    var admin_district: String = ""
    var ccg: String = ""
}
