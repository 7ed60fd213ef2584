package com.brarofen.card.event

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * The line between the cards of an events page.
 */
class EventsPageDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
