/*
 * Shows the user's invitation code, the rows of time gained through invitations, and a button that
 * shares the invitation. onCreate fetches /v2/user.invitation.get on a Pool.UI coroutine. A null
 * result shows a toast and closes the screen; otherwise showInvitation fills the views. The
 * coroutine's job is kept so that onDestroy can cancel a load that is still running.
 */
package com.brarofen.page.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brarofen.R
import com.brarofen.action.ShareTarget
import com.brarofen.api.ApiRequest
import com.brarofen.api.Pool
import com.brarofen.api.PoolContext
import com.brarofen.card.base.HistoryItemView
import com.brarofen.common.item.HistoryItem
import com.brarofen.model.Invitation
import com.brarofen.page.share.BaseShareActivity
import com.brarofen.page.share.ShareToSystemActivity
import com.brarofen.util.load
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor

/**
 * The user's invitation (/v2/user.invitation.get): its code, the membership time gained by
 * invitations (InvitationRecord rows), and sharing the invitation through the system's share.
 */
class InvitationsActivity : AppCompatActivity() {
    /**
     * This job is held because GlobalScope is not tied to the activity, so nothing else would stop
     * the fetch once the screen closes.
     */
    private var loadJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitations)
        val request = ApiRequest.get("/v2/user.invitation.get").build()
        val context = PoolContext(this)
        loadJob = GlobalScope.launch(Pool.UI) {
            val invitation = context.load<Invitation>(request)
            // A null invitation leaves nothing to show, so the toast is followed by finish().
            if (invitation == null) {
                Toast.makeText(this@InvitationsActivity, "无法获取邀请码", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                showInvitation(invitation)
            }
        }
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    private fun showInvitation(invitation: Invitation) {
        findViewById<TextView>(R.id.invitation_code).text = invitation.code
        val records = findViewById<LinearLayout>(R.id.history)
        // Null records add no rows. Each record becomes a HistoryItemView that is bound with its
        // index and appended to the history layout in list order.
        invitation.records.orEmpty().forEachIndexed { index, record ->
            val row = HistoryItemView(records, null)
            row.bind(row.containerView, HistoryItem(source = record.source, duration = record.duration), index)
            records.addView(row.containerView)
        }
        // The share target carries the invitation's URL and a text containing its code. It is
        // passed to ShareToSystemActivity as the EXTRA_SHARE_TARGET extra.
        findViewById<TextView>(R.id.action_main).setOnClickListener {
            val target = ShareTarget(type = "invitation", url = invitation.url, shareTitle = "邀请好友",
                text = "我的邀请码：${invitation.code}")
            startActivity(intentFor<ShareToSystemActivity>().putExtra(BaseShareActivity.EXTRA_SHARE_TARGET, target))
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(context.intentFor<InvitationsActivity>())
        }
    }
}
