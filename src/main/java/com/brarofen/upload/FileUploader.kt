package com.brarofen.upload

import android.net.Uri
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller

/**
 * Stores a note's attachment (extension "jpg" or "mp4") and answers the caller with an
 * UploadedFile. The tree names no upload endpoint, so nothing is sent and the caller gets no answer.
 */
object FileUploader {
    /** The answer to an upload: where the stored file is served. */
    class UploadedFile : ApiResult() {
        var url: String? = null
    }

    fun upload(caller: Caller, uri: Uri, extension: String) {}
}
