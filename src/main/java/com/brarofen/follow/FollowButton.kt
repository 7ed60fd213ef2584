package com.brarofen.follow

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.brarofen.api.Caller
import com.brarofen.model.User
import com.brarofen.net.ApiClient
import com.brarofen.util.visibleIf
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Makes this button the follow button of user (hidden on the viewer's own profile): it reads
 * "已关注" or "关注", and a click asks the server to follow or unfollow; once that succeeds the state
 * flips and callback hears the new one. hasPermission (the viewer may see the user's profile) is
 * passed by the callers; following works the same either way. A refusal shows the server's message.
 */
fun TextView.initFollowButton(view: View, user: User, hasPermission: Boolean, callback: ((Boolean) -> Unit)?) {
    visibility = visibleIf(!user.isSelf)
    text = if (user.isFollowed) "已关注" else "关注"
    onClick {
        ApiClient.instance.follow(user.uid, !user.isFollowed, Caller(view.context) { result ->
            if (result.ok) {
                user.isFollowed = !user.isFollowed
                text = if (user.isFollowed) "已关注" else "关注"
                callback?.invoke(user.isFollowed)
            } else {
                Toast.makeText(view.context, result.error?.desc, Toast.LENGTH_SHORT).show()
            }
        }, null)
    }
}
