package com.brarofen.raml

/**
 * A range the reader marked: the row (position) and the offsets within its text.
 */
data class MarkInfo(val position: Int, val startOffset: Int, val endOffset: Int)
