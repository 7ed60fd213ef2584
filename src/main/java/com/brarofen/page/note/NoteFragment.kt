/*
 * Shows one note as a column of NoteVentiCard views, one for each event in the activity's
 * NoteViewModel for the "id" argument. The view model is shared with the activity, so the events
 * shown are the ones its fetch has already stored. They are read once, when the view is created,
 * and are not observed afterwards.
 */
package com.brarofen.page.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.brarofen.R
import com.brarofen.card.event.NoteVentiCard

/**
 * One note (argument "id"), as the note card of each event its screen's NoteViewModel has loaded:
 * its author and annotation.
 */
class NoteFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_note, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProviders.of(requireActivity(),
            NoteViewModel.Factory(requireArguments().getLong("id"))).get(NoteViewModel::class.java)
        val cards = view.findViewById<LinearLayout>(R.id.note_cards)
        viewModel.events.forEachIndexed { position, event ->
            val card = NoteVentiCard(cards, null)
            card.bind(card.containerView, event, position)
            cards.addView(card.containerView)
        }
    }
}
