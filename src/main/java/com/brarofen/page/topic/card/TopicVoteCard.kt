/*
 * Renders a topic vote card. bind rebuilds one row per vote option, uses a result layout once the
 * topic is voted or expired and a tappable layout otherwise, fills each row through bindOption,
 * then sets the deadline text. Tapping an option sends logged-out users to login; for logged-in
 * users it posts the vote asynchronously. On success the shared topic and option counts are
 * updated in memory and the event is passed to the holder under "voted"; on failure a toast is
 * shown.
 */
package com.brarofen.page.topic.card

import android.content.Context
import android.widget.LinearLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.card.event.EventCard
import com.brarofen.model.Event
import com.brarofen.model.VoteOption
import com.brarofen.page.account.LoginActivity
import com.brarofen.card.CardHolder
import com.brarofen.account.AccountManager
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.util.ImageUtils
import com.brarofen.util.TimestampFormatter
import kotlin.math.roundToInt
import org.jetbrains.anko.sdk27.coroutines.onClick

class TopicVoteCard(
    parent: ViewGroup,
    holder: CardHolder<Event>?
) : EventCard(parent, holder) {

    override fun layoutResId(): Int {
        return R.layout.card_topic_vote
    }

    override fun bind(view: View, model: Event, position: Int) {

        // topic must be non-null, otherwise bind throws here.
        val topic = model.topic!!
        val options = topic.options
        var showResult = topic.isVoted || topic.isExpired

        // 清空投票选项
        view.findViewById<LinearLayout>(R.id.vote_items).removeAllViews()
        // 绑定选项
        val grid = TextAppearanceStyler.instance.resolveDimension(view.context, R.attr.grid)
        // Rows are inflated first and bound in a second loop that reads them back by index, so
        // child i matches options[i] only because vote_items was cleared above.
        for (i in options.indices) {
            val layoutId = if (showResult) R.layout.voted_option_item else R.layout.unvote_single_option_item
            view.findViewById<LinearLayout>(R.id.vote_items).addView(ImageUtils.inflate(view.findViewById<LinearLayout>(R.id.vote_items), layoutId).apply {
                // Only rows after the first get a top margin of one grid unit, which spaces the
                // rows without a leading gap.
                if (i > 0) (layoutParams as ViewGroup.MarginLayoutParams).topMargin = grid
            })
        }
        for (i in options.indices) {
            val optionView = view.findViewById<LinearLayout>(R.id.vote_items).getChildAt(i)
            bindOption(optionView, model, topic.options[i], showResult)
        }
        // 投票结束时间
        if (topic.deadline > 0) {
            // A deadline of 0 or less means no deadline, so the text is blanked.
            view.findViewById<TextView>(R.id.deadline).text =
                if (topic.isExpired) "投票已截止" else "截止时间 " + TimestampFormatter.format(topic.deadline, true)
        } else {
            view.findViewById<TextView>(R.id.deadline).text = ""
        }
    }

    private fun bindOption(view: View, event: Event, option: VoteOption, showResult: Boolean) {
        val topic = event.topic!!
        // 绑定事件
        if (!showResult) view.onClick {
            // This handler exists only in unvoted mode; result rows get no click action.
            if (!AccountManager.instance.isLoggedIn()) {
                LoginActivity.launch(view.context, "other")
            } else {
                val context = view.context
                val request = ApiRequest.Builder("/v2/community.topic.vote").apply {
                    params = mapOf(
                        "vote" to option.id.toString(),
                        "id" to topic.id.toString()
                    )
                }.build()
                // Changes apply only when the call succeeds and the context is still available;
                // counts are incremented locally rather than re-fetched.
                Pool.asyncApi<ApiResult, Context>(PoolContext(context), request) { result: ApiResult, ctx: Context? ->
                    if (result.ok && ctx != null) {
                        topic.isVoted = true
                        topic.participantNumber++
                        topic.participantUsers.add(AccountManager.instance.account.value?.user!!)
                        option.participantNumber++
                        option.participantUsers.add(AccountManager.instance.account.value?.user!!)
                        holder?.put("voted", event)
                    } else {
                        Toast.makeText(view.context, result.error?.desc ?: "选择失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // 展示选举结果
        if (showResult) {
            val sum = topic.options.map { it.participantNumber }.sum()
            // This is the percent each vote is worth; a zero total gives 0 and avoids dividing by
            // zero. Example: counts 1 and 2 give sum 3 and factor 33.33, so the rows show 33% and
            // 67%. The rounded shares need not add up to 100.
            val animate = if (sum != 0) 100f / sum else 0f
            // Result rows are ViewGroups, while the unvoted layout's root is used directly as a
            // TextView below.
            view as ViewGroup
            val progress = (option.participantNumber * animate).roundToInt()
            // 当前用户是否选过此选项
            val hasVoted = option.participantUsers.indexOfFirst { AccountManager.instance.currentUid() == it.uid }.run { this >= 0 }

            view.findViewById<ProgressBar>(R.id.progress).progress = progress
            // A check mark is appended when the current uid is among the option's participants.
            view.findViewById<TextView>(R.id.caption).text = if (hasVoted) "${option.content} √" else option.content
            view.findViewById<TextView>(R.id.meta).text = "${option.participantNumber} 人 · $progress%"
        } else {
            (view as TextView).text = option.content
        }
    }
}
