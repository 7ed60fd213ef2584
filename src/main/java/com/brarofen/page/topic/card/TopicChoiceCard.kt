/*
 * Renders a two-option topic vote card and sends the user's pick to the server. bind fills a
 * progress bar with the positive share once the topic has been voted on, then wires both option
 * rows through bindChoiceAction to one shared choice callback. That callback builds a choice
 * request, runs executeRequest on the Pool.NET dispatcher, and back on Pool.UI updates the topic's
 * counts and flags in place before passing the model to the holder. executeRequest turns HTTP
 * errors and thrown exceptions into an unsuccessful ApiResult, and parseResult decodes the JSON
 * body of a successful response.
 */
package com.brarofen.page.topic.card

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.brarofen.R
import com.brarofen.ViewIds
import com.brarofen.account.AccountManager
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.ErrorInfo
import com.brarofen.api.Method
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.api.buildUrl
import com.brarofen.card.CardHolder
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.theme.TextAppearanceStyler
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.debug
import org.jetbrains.anko.error
import org.jetbrains.anko.sdk27.coroutines.onClick

class TopicChoiceCard(parent: ViewGroup, holder: CardHolder<Event>?) : EventCard(parent, holder),
    LayoutContainer {
    override fun layoutResId(): Int = R.layout.card_topic_choice

    /**
     * Styles one option row as selected or not and attaches the click handler; choice picks the
     * filled or outline icon and the normal or gray label color.
     */
    private fun bindChoiceAction(
        view: ViewGroup,
        choice: Boolean,
        primaryIcon: Int,
        secondaryIcon: Int,
        text: String,
        choiceFun: Function1<Boolean, Unit>
    ) {
        // The row must hold an ImageView first and a TextView second; any other child order fails
        // these casts at bind time.
        val icon = view.getChildAt(0) as ImageView
        val label = view.getChildAt(1) as TextView
        icon.setImageResource(if (choice) primaryIcon else secondaryIcon)
        label.text = text
        label.setTextColor(
            if (choice) TextAppearanceStyler.instance.resolveColor(
                view.context,
                R.attr.colorControlNormal
            )
            else TextAppearanceStyler.instance.resolveColor(view.context, R.attr.gray40)
        )
        view.onClick {
            // only an option that is not selected yet sends a choice
            if (it != null && !choice) {
                // The clicked row's id decides the direction, so one choiceFun serves both rows:
                // true means the positive row was tapped.
                choiceFun.invoke(it.id == R.id.positive_action)
            }
        }
    }

    // Sends the request on the calling thread; any failure becomes an unsuccessful result
    private fun executeRequest(req: ApiRequest): ApiResult {
        // GET requests return from inside this branch, and every other method falls through to the
        // POST path below.
        if (req.method == Method.GET) {
            return try {
                val request = Request.Builder().url(buildUrl(req)).build()
                val response = FirebasePerfOkHttpClient.execute(req.requestClient.newCall(request))
                req.debug("get request finish, $request -> $response")
                if (response.isSuccessful) {
                    parseResult(response)
                } else {
                    // The body is never read on this path, so closing the response releases its
                    // connection.
                    response.close()
                    ApiResult().apply {
                        ok = false
                        error = ErrorInfo("network_error", "无法访问服务")
                    }
                }
            } catch (e: Throwable) {
                req.error("get request error", e)
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "请求异常")
                }
            }
        }
        return try {
            val fileBody = req.body
            // With a body, a multipart form sends it as the part named "file" and adds each param
            // as a text part; without one, params go as a url-encoded form, and null params give
            // an empty form.
            val body: RequestBody = if (fileBody != null) {
                val builder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "file", fileBody)
                req.params?.forEach { (key, value) -> builder.addFormDataPart(key, value) }
                builder.build()
            } else {
                val builder = FormBody.Builder()
                req.params?.forEach { (key, value) -> builder.add(key, value) }
                builder.build()
            }
            val request = Request.Builder().post(body).url(buildUrl(req)).build()
            val response = FirebasePerfOkHttpClient.execute(req.requestClient.newCall(request))
            req.debug("post request finish, $request -> $response")
            if (response.isSuccessful) {
                parseResult(response)
            } else {
                response.close()
                ApiResult().apply {
                    ok = false
                    error = ErrorInfo("network_error", "无法访问服务")
                }
            }
        } catch (e: Throwable) {
            req.error("post request error", e)
            ApiResult().apply {
                ok = false
                error = ErrorInfo("network_error", "请求异常")
            }
        }
    }

    // Reads the response body as an ApiResult
    private fun parseResult(response: Response): ApiResult {
        if (!response.isSuccessful) {
            return ApiResult().apply {
                ok = false
                error = ErrorInfo("request_error", "网络错误")
            }
        }
        // A null body or a null parse result throws here, and because executeRequest calls this
        // inside its try, that becomes the "network_error" result.
        return ApiResult.jsonParser.adapter(ApiResult::class.java).fromJson(response.body?.string()!!)!!
    }

    override fun bind(view: View, model: Event, position: Int) {
        val topic = model.topic!!
        val visited = topic.isVoted
        val progress = view.findViewById<ProgressBar>(ViewIds.choice_progress)
        progress.max = 100
        // Counts and the colored split are shown only after the topic has been voted on.
        if (visited) {
            val total = topic.positiveNumber + topic.negativeNumber
            // Guards the division below: a voted topic with zero counts shows an even half bar.
            if (total == 0) {
                progress.progress = 50
            } else {
                // Integer division truncates, so 3 positive of 4 gives 75 and 1 positive of 3
                // gives 33.
                progress.progress = topic.positiveNumber * 100 / total
            }
            progress.progressTintList = ColorStateList.valueOf(
                TextAppearanceStyler.instance.resolveColor(
                    progress.context,
                    R.attr.colorSecondary
                )
            )
            progress.backgroundTintList = ColorStateList.valueOf(
                TextAppearanceStyler.instance.resolveColor(
                    progress.context,
                    R.attr.colorPrimary
                )
            )
        } else {
            // Unvoted topics show an empty bar on a neutral gray track.
            progress.progress = 0
            progress.backgroundTintList = ColorStateList.valueOf(
                TextAppearanceStyler.instance.resolveColor(
                    progress.context,
                    R.attr.gray7
                )
            )
        }


        val choiceFun: (Boolean) -> Unit = {choice ->
            view.context.let { context ->
                val requestCtx = PoolContext(context)
                // The server receives "1" for the positive option and "2" for the negative one.
                val choiceValue = if (choice) "1" else "2"
                val req = ApiRequest.Builder("/v2/community.topic.choice").apply {
                    params = mapOf("choice" to choiceValue, "id" to topic.id.toString())
                }.build()
                GlobalScope.launch(Pool.UI) {
                    val ret = withContext(Pool.NET) {
                        // The context is checked before and after the call; if it is gone either
                        // time, ret is null and the UI block below does nothing.
                        if (requestCtx.alive) {
                            val result = executeRequest(req)
                            if (requestCtx.alive) result else null
                        } else {
                            null
                        }
                    }
                    try {
                        ret?.run {
                            val ctx = requestCtx.get()

                            // The else branch covers both a failed result and a context that is no
                            // longer available, showing the server's error text or a fallback.
                            if (ok && ctx != null) {
                                // The chosen side always gains one, and a previous voter also
                                // loses one from the other side: with 5 positive and 2 negative, a
                                // positive voter switching gives 4 and 3, with no change to
                                // participants.
                                if (choice) ++topic.positiveNumber else ++topic.negativeNumber
                                if (topic.isVoted) {
                                    if (choice) --topic.negativeNumber else --topic.positiveNumber
                                } else {
                                    // A first vote adds the current account's user to the
                                    // participants and raises their count.
                                    ++topic.participantNumber
                                    topic.participantUsers.add(
                                        AccountManager.instance.account.value?.user!!
                                    )
                                }
                                // These flags change the shared model in place; the card is not
                                // rebound here, and the updated model goes to the holder under the
                                // "voted" key.
                                topic.isPositive = choice
                                topic.isNegative = !choice
                                topic.isVoted = true
                                holder?.put("voted", model)
                            } else {
                                Toast.makeText(
                                    view.context,
                                    error?.desc ?: "选择失败",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }




        // Labels carry counts only after voting, for example "<positive> · 12 人", and show just
        // the option text before.
        bindChoiceAction(
            view.findViewById<LinearLayout>(ViewIds.positive_action),
            topic.isPositive,
            R.drawable.ic_thumb_up_24px,
            R.drawable.ic_thumb_up_outline_24px,
            if (visited) "${topic.positive} · ${topic.positiveNumber} 人" else topic.positive,
            choiceFun
        )
        bindChoiceAction(
            view.findViewById<LinearLayout>(ViewIds.negative_action),
            topic.isNegative,
            R.drawable.ic_thumb_down_24px,
            R.drawable.ic_thumb_down_outline_24px,
            if (visited) "${topic.negative} · ${topic.negativeNumber} 人" else topic.negative,
            choiceFun
        )
    }
}
