package com.brarofen.model

/**
 * The signed-in user's invitation: the code a friend enters, the link that carries it, and the
 * membership time the user gained from invitations so far.
 */
data class Invitation(val code: String? = null, val url: String? = null, val records: List<InvitationRecord>? = null)
