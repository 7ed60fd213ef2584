/*
 * Holds a highlighted span of one article element and carries it between Android components as a
 * Parcel. The element itself is rebuilt on demand from the JSON in content. The parcel holds id,
 * start, end and content in that order.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Range
import com.brarofen.raml.model.HElement
import com.google.gson.Gson

/**
 * A marked range (start to end) of the article element id; content holds that element as JSON.
 */
data class Highlight(
    val id: String = "",
    val start: Int = 0,
    val end: Int = 0,
    val content: String? = null
) : Parcelable {

    @Transient
    var element: HElement? = null

    val pureRange: Range<Int>
        get() = Range(start, end)

    /**
     * Parses at most once: a non-null element, or a null or empty content, leaves element as it
     * is. Malformed JSON makes Gson throw.
     */
    fun parseContentToElement() {
        if (element == null && !content.isNullOrEmpty()) {
            element = Gson().fromJson(content, HElement::class.java)
        }
    }

    /**
     * Reads in writeToParcel's order. id is written from a non-null String, so the !! holds for
     * parcels this class wrote.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(start)
        parcel.writeInt(end)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Highlight> {
            override fun createFromParcel(parcel: Parcel): Highlight = Highlight(parcel)

            override fun newArray(size: Int): Array<Highlight?> = arrayOfNulls(size)
        }
    }
}
