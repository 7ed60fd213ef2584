package com.brarofen.upload

import android.net.Uri
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.ErrorInfo

/**
 * Stores a note's attachment (extension "jpg" or "mp4") and answers the caller with an
 * UploadedFile. The tree names no upload endpoint, so nothing is sent and the caller gets a failure at once.
 */
object FileUploader {
    /** The answer to an upload: where the stored file is served. */
    class UploadedFile : ApiResult() {
        var url: String? = null
    }

    fun upload(caller: Caller, uri: Uri, extension: String) {
        caller.callback?.invoke(ApiResult.error(ErrorInfo("unsupported", "暂不支持上传")))
    }
}
