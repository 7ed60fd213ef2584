/*
 * Shows the signed-in user's membership screen. An account observer redraws the avatar, name,
 * membership card, illustration and action buttons on each account change, and it finishes the
 * activity when the account becomes null. For pro-plus members a Pool.UI coroutine fetches
 * invitation history through PoolContext.load and fills the history list. The job is kept so that
 * a newer update, or destruction, cancels the older fetch.
 */
package com.brarofen.page.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.brarofen.account.AccountManager
import com.brarofen.util.bindAvatar
import com.brarofen.app.payment.IntentFactory
import com.brarofen.theme.TextAppearanceStyler
import com.brarofen.common.item.HistoryItem
import com.brarofen.card.base.HistoryItemView
import com.brarofen.tracking.PageTracker
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.model.InvitationRecord
import com.brarofen.model.Membership
import com.brarofen.util.load
import kotlinx.android.synthetic.main.activity_membership.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class MembershipActivity :
  AppCompatActivity(), AnkoLogger {
  /**
   * Holds the running history fetch so a later account update or onDestroy can cancel it. It stays
   * null until the first pro-plus update.
   */
  private var historyJob: Job? = null
  @SuppressLint("SetTextI18n")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    TextAppearanceStyler.instance.applyTo(this)
    setContentView(R.layout.activity_membership)
    setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener { onBackPressed() }

    // This check runs before the observer is registered, so a logged-out user never gets the
    // observer or the refresh.
    if (!AccountManager.instance.isLoggedIn()) {
      finish()
      return
    }
    // Fires on every account change, not once, so each branch sets every view it touches to a full
    // state rather than relying on earlier values.
    AccountManager.instance.account.observe(this, Observer {
      info { "account updated" }
      if (AccountManager.instance.account.value != null) {
        val accountInfo = AccountManager.instance.account.value!!
        val user = accountInfo.user!!
        val context = this
        avatar.bindAvatar(accountInfo)
        avatar.noticeWhenClick { loadAvatarInfo() }
        name.text = user.name
        name.visibility = if (user.name.isEmpty()) View.GONE else View.VISIBLE
        if (accountInfo.membership?.isPro == true) {
          val membership = accountInfo.membership!!
          showMembershipCard(membership)
          illustration.setImageResource(R.drawable.membership_pro)

          if (membership.isProPlus) {
            // Clears old rows at once so an earlier history does not linger while the new request
            // runs.
            history.removeAllViews()
            val request = ApiRequest.builder("/v2/user.app.queryMembershipHistory").build()
            val poolContext = PoolContext(context)
            // Cancelling first keeps at most one fetch in flight, so a slower older response
            // cannot overwrite a newer one.
            historyJob?.cancel()
            historyJob = GlobalScope.launch(Pool.UI) {
              loadMembershipHistory(request, poolContext)
            }
          } else {
            hideMembershipHistory()
          }

          action_main.visibility = View.VISIBLE
          action_main.text = "邀请好友免费延长"
          action_main.noticeWhenClick { bindInviteAction() }

          if (membership.isPro) {
            (action_main.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            action_secondary.visibility = View.GONE

            action_unlock.visibility = View.VISIBLE
            action_unlock.noticeWhenClick { bindPurchaseAction() }
          } else {
            action_secondary.visibility = View.GONE
            action_unlock.visibility = View.GONE
          }
        } else {
          showMembershipCard(null)
          hideMembershipHistory()
          illustration.setImageResource(R.drawable.membership_nonpro)

          action_main.visibility = View.VISIBLE
          action_main.text = "用邀请码解锁"
          action_main.noticeWhenClick { bindInviteCodeAction() }

          action_secondary.visibility = View.GONE
          action_unlock.visibility = View.GONE
        }
      } else {
        // The observed account turned null, so the screen closes.
        finish()
      }
    })
    // Runs after observe so the refreshed account reaches the observer that is already registered.
    AccountManager.instance.refresh()

    PageTracker.trackPage(this, "/membership/")
  }

  override fun onResume() {
    super.onResume()
    PageTracker.trackResume(this)
  }

  override fun onDestroy() {
    // Stops a pending history fetch before it touches views of a destroyed activity.
    historyJob?.cancel()
    super.onDestroy()
  }

  /**
   * A null membership hides the whole details block. Otherwise the title shows either the expired
   * text or the remaining days; for example, leftDays 12 puts 12 into the remaining-days text.
   */
  @SuppressLint("SetTextI18n")
  fun showMembershipCard(membership: Membership?) {
    if (membership == null) {
      details.visibility = View.GONE
    } else {
      details.visibility = View.VISIBLE
      membership_name.text = if (membership.isExpired) {
        "无敌猫罐头已过期"
      } else {
        "无敌猫罐头剩余 ${membership.leftDays} 天"
      }
      progress_bar.setProgress(membership, false)
      progress_detail.text = "* 已订阅 ${membership.currentFeedsNumber} 个公众号、Feed 和 App\n" +
          "* Pro 可订阅 ${membership.maxProFeedsNumber} 个公众号、Feed 和 App\n" +
          "* 拥有无敌猫罐头，可以订阅无限个"
    }
  }

  /**
   * Rebuilds the list from scratch. Each record becomes a HistoryItem, old rows are removed, and
   * one HistoryItemView is added per item with its position, so three records give rows bound with
   * indices 0, 1 and 2.
   */
  private fun addMembershipHistory(records: List<InvitationRecord>) {
    records.map {
      HistoryItem(source = it.source, duration = it.duration)
    }.let {
      history.removeAllViews()
      for ((index, record) in it.withIndex()) {
        history.addView(HistoryItemView(history, null).also { itemView ->
          itemView.bind(itemView.containerView, record, index)
        }.containerView)
      }
    }
  }

  private fun hideMembershipHistory() {
    history_title.visibility = View.GONE
    history.visibility = View.GONE
  }

  /**
   * Only a non-null result reveals the title and list. A null leaves both at their current
   * visibility, with the list already emptied by the caller.
   */
  private suspend fun loadMembershipHistory(request: ApiRequest, poolContext: PoolContext<*>) {
    poolContext.load<List<InvitationRecord>>(request)?.let {
      history_title.visibility = View.VISIBLE
      history.visibility = View.VISIBLE
      addMembershipHistory(it)
    }
  }

  /** Shows the account anew; the tree names no endpoint for the avatar's own details. */
  private fun loadAvatarInfo() = AccountManager.instance.refresh()

  /** Inviting friends opens the user's invitation. */
  private fun bindInviteAction() = InvitationsActivity.start(this)

  /** An invitation code unlocks the account in the unlock step. */
  private fun bindInviteCodeAction() = UnlockActivity.start(this)

  private fun bindPurchaseAction() = startActivity(IntentFactory.buyIntent(this))
}
