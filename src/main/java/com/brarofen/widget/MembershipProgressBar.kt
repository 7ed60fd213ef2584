package com.brarofen.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.brarofen.model.Membership

/** A bar of how many feeds a membership has subscribed out of the most it may. */
class MembershipProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    fun setProgress(membership: Membership, animate: Boolean) {
        max = membership.maxProFeedsNumber
        setProgress(membership.currentFeedsNumber, animate)
    }
}
