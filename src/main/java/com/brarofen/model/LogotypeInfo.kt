package com.brarofen.model

/**
 * A list's logotype: an image that shows the source's name, of the given size.
 */
data class LogotypeInfo(
    val url: String? = null,
    val width: Int = 0,
    val height: Int = 0
) {
    /**
     * The width the logotype takes when shown height high, keeping its proportions.
     */
    fun computeWidth(height: Int): Int = if (this.height == 0) 0 else width * height / this.height
}
