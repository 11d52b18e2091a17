package com.obvotec.mileren.mileren.Service.PostcodeService

/**
 * Answer of a lookup by location: {"results": [entry, ...]}, nearest first.
 */
class PostcodeSearchResponse {
    /**
     * Null, not an empty list, when the JSON has no "results" key.
     */
    var results: List<PostcodeEntry>? = null
}
