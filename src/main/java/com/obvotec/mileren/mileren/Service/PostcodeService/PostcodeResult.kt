package com.obvotec.mileren.mileren.Service.PostcodeService

/**
 * Answer of a lookup by postcode: {"results": entry}.
 */
class PostcodeResult {
    /**
     * Stays null when the JSON has no "results" key; check it before use.
     */
    var results: PostcodeEntry? = null
}
