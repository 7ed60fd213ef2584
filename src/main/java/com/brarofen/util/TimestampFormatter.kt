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
}
