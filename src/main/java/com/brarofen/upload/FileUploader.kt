package com.brarofen.upload

import android.content.Context
import android.net.Uri
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.ErrorInfo
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Stores a note's attachment (extension "jpg" or "mp4") and answers the caller with an
 * UploadedFile: the file's bytes go to `/v2/note.file.upload` as the request's body.
 */
object FileUploader {
    /** The answer to an upload: where the stored file is served. */
    class UploadedFile : ApiResult() {
        var url: String? = null
    }

    fun upload(caller: Caller, uri: Uri, extension: String, params: Map<String, String> = emptyMap()) {
        val bytes = try {
            caller.context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
        if (bytes == null) {
            caller.callback?.invoke(ApiResult.error(ErrorInfo("file_error", "无法读取文件")))
            return
        }
        val request = ApiRequest.Builder("/v2/note.file.upload").apply {
            method = Method.POST
            body = bytes.toRequestBody((if (extension == "mp4") "video/mp4" else "image/jpeg").toMediaType())
            this.params = params + ("extension" to extension)
        }.build()
        Pool.asyncApi<UploadedFile, Context>(PoolContext(caller.context), request) { result, _ ->
            caller.callback?.invoke(result)
        }
    }
}
