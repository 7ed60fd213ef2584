package com.brarofen.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows a time in milliseconds as a date, with the time of day when asked.
 */
object TimestampFormatter {
    fun format(time: Long, withTime: Boolean = false): String =
        SimpleDateFormat(if (withTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd", Locale.CHINA).format(Date(time))

    /** When a note was made, with the time of day. */
    fun formatCreateTime(time: Long): String = format(time, true)

    /** A length in milliseconds as minutes and seconds, e.g. 90000 as "01:30". */
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    fun formatDuration(millis: Int): String = formatDuration(millis.toLong())
}
