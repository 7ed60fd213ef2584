package com.brarofen.card.event

/**
 * The background a note card's annotations sit on: none, the light page, or gray.
 */
enum class NoteCardStyle { None, Light, Gray }
