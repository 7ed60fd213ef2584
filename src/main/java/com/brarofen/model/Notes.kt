package com.brarofen.model

/**
 * The first note of the list as the head of the others, which become its similar notes.
 */
fun List<Note>.buildAsSimilar(): Note? = firstOrNull()?.copy(similarNotes = drop(1))

/**
 * Whether the signed-in account wrote this note.
 */
fun Note.isMine(): Boolean = user?.isSelf == true
