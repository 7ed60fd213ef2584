package com.brarofen.api

/**
 * The state of a note's video: "generating" until it is "finished" at url.
 */
class NoteVideoResponse : ApiResult() {
    var status: String? = null
    var url: String = ""
}
