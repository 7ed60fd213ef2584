/*
 * Asks the server to build a video from a note, polls until it is ready, then downloads it and
 * closes the activity. processShareTarget sends the create request; on success, waiting schedules
 * a PollRunnable every 3 seconds. Its NoteVideoPollCoroutine fetches the state and, while it reads
 * generating, calls waiting again with the attempt count raised by one. A finished state hands the
 * url to download, while any error, other state or exhausted count goes to generateFailed, which
 * shows a toast and finishes. The attempt count travels through PollRunnable rather than a field.
 */
package com.brarofen.page.share

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.brarofen.action.ShareTarget
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.ErrorInfo
import com.brarofen.api.Method
import com.brarofen.api.NoteVideoResponse
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.asyncApi
import com.brarofen.api.buildUrl
import com.brarofen.share.ShareHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

class SaveNoteVideoActivity : BaseShareActivity() {
    override fun network(): String = "video"

    override fun processShareTarget(shareTarget: ShareTarget): Boolean {
        // Without permissions nothing is requested; both branches return false, and the create
        // call's outcome arrives later through the callback, which tolerates a null activity.
        return if (checkPermissions()) {
            val noteId = shareTarget.targetId!!
            // Once the server has started making the video, its state is polled.
            PoolContext(this).asyncApi<ApiResult, SaveNoteVideoActivity>(
                ApiRequest.builder("/v2/note.video.create")
                    .apply { params = mapOf("note_id" to noteId) }
                    .build()
            ) { result, activity -> if (result.ok) activity?.waiting(noteId) else activity?.generateFailed() }
            false
        } else false
    }

    private fun download(url: String) {
        // Hands the finished video url to ShareHelper, then finishes the activity, ending the
        // share flow.
        ShareHelper.downloadVideo(
            this,
            url,
            title = "笔记视频",
            type = 3
        )
        finish()
    }

    private fun generateFailed() {
        Toast.makeText(this, "生成失败", Toast.LENGTH_SHORT).show()
        finish()
    }

    // Polls the generation state every 3 seconds and gives up after 120 attempts.
    fun waiting(id: String, times: Int = 0) {
        // The poll with times 119 is the last one scheduled, so 120 polls at 3000 ms each give at
        // least 120 × 3 s = 360 s before the failure toast.
        if (times >= 120) {
            Toast.makeText(this, "生成失败", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            // The delay is posted on the first child of the window's content view; if that child
            // is missing, no poll is scheduled and the activity stays open.
            val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            contentView?.postDelayed(PollRunnable(id, times), 3000)
        }
    }

    /**
     * Carries the note id and this poll's attempt number, and passes itself to the coroutine so
     * the next waiting call can raise that number.
     */
    inner class PollRunnable(val noteId: String, val times: Int) : Runnable {
        override fun run() {
            NoteVideoPollCoroutine(
                PoolContext(this@SaveNoteVideoActivity),
                ApiRequest.builder("/v2/note.video.get")
                    .apply { params = mapOf("note_id" to noteId) }
                    .build(),
                this
            ).run()
        }
    }

    inner class NoteVideoPollCoroutine(
        private val context: PoolContext<SaveNoteVideoActivity>,
        private val request: ApiRequest,
        private val runnable: PollRunnable
    ) {
        fun run() {
            // GlobalScope is not tied to the activity, so context.alive is checked before the
            // request and again after it; a null from the Pool.NET block skips all result
            // handling.
            GlobalScope.launch(Pool.UI) {
                withContext(Pool.NET) {
                    if (context.alive) {
                        val result = if (request.method == Method.GET) {
                            try {
                                val httpRequest = Request.Builder()
                                    .url(buildUrl(request))
                                    .build()
                                // FirebasePerfOkHttpClient.execute runs the call synchronously
                                // while recording it for Firebase Performance Monitoring; any
                                // exception here or in parsing becomes a failed ApiResult in the
                                // catch.
                                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                                request.debug("get request finish, $httpRequest -> $response")
                                if (response.isSuccessful) {
                                    if (response.isSuccessful) {
                                        // The body is parsed as NoteVideoResponse; a null body or
                                        // null parse result throws at !!, which the catch turns
                                        // into a failed result.
                                        ApiResult.jsonParser.adapter(NoteVideoResponse::class.java)
                                            .fromJson(response.body?.string()!!)!!
                                    } else {
                                        ApiResult().apply {
                                            ok = false
                                            error = ErrorInfo("request_error", "网络错误")
                                        }
                                    }
                                } else {
                                    // The body is not read on this path, so closing the response
                                    // releases its connection.
                                    response.close()
                                    ApiResult().apply {
                                        ok = false
                                        error = ErrorInfo("network_error", "无法访问服务")
                                    }
                                }
                            } catch (e: Throwable) {
                                request.error("get request error", e)
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("network_error", "请求异常")
                                }
                            }
                        } else {
                            try {
                                // With a request.body the post is multipart, with the body in a
                                // part named file and each param as a form field; otherwise params
                                // are sent url-encoded, and null params give an empty form.
                                val body: RequestBody = if (request.body != null) {
                                    MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("file", "file", request.body)
                                        .apply {
                                            request.params?.forEach { (key, value) -> addFormDataPart(key, value) }
                                        }
                                        .build()
                                } else {
                                    FormBody.Builder()
                                        .apply {
                                            request.params?.forEach { (key, value) -> add(key, value) }
                                        }
                                        .build()
                                }
                                val httpRequest = Request.Builder()
                                    .post(body)
                                    .url(buildUrl(request))
                                    .build()
                                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                                request.debug("post request finish, $httpRequest -> $response")
                                if (response.isSuccessful) {
                                    if (response.isSuccessful) {
                                        ApiResult.jsonParser.adapter(NoteVideoResponse::class.java)
                                            .fromJson(response.body?.string()!!)!!
                                    } else {
                                        ApiResult().apply {
                                            ok = false
                                            error = ErrorInfo("request_error", "网络错误")
                                        }
                                    }
                                } else {
                                    response.close()
                                    ApiResult().apply {
                                        ok = false
                                        error = ErrorInfo("network_error", "无法访问服务")
                                    }
                                }
                            } catch (e: Throwable) {
                                request.error("post request error", e)
                                ApiResult().apply {
                                    ok = false
                                    error = ErrorInfo("network_error", "请求异常")
                                }
                            }
                        }
                        // The activity may have died during the call; returning null then keeps
                        // generateFailed, waiting and download from touching it.
                        if (context.alive) result else null
                    } else null
                }?.let {
                    try {
                        // A failed result ends the flow, and a result that is not a
                        // NoteVideoResponse also fails through the elvis branch.
                        if (!it.ok) {
                            generateFailed()
                        } else {
                            (it as? NoteVideoResponse)?.let { videoResponse ->
                                when (videoResponse.status) {
                                    "generating" -> {
                                        // For example, a generating reply to the poll with times 3
                                        // calls waiting with times 4.
                                        waiting(runnable.noteId, runnable.times + 1)
                                    }
                                    "finished" -> {
                                        download(videoResponse.url)
                                    }
                                    else -> {
                                        generateFailed()
                                    }
                                }
                            } ?: generateFailed()
                        }
                    } catch (exception: Exception) {
                        // Errors thrown while handling the result are only printed; the activity
                        // is not finished here.
                        exception.printStackTrace()
                    }
                }
            }
        }
    }
}
