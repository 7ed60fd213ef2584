package com.brarofen.model

/**
 * Membership time gained from an invitation: where it came from and how long it lasts.
 */
data class InvitationRecord(val source: String? = null, val duration: String? = null)
