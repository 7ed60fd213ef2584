/*
 * Holds one article's data, works out display values and flags from it, and turns itself into an
 * Android Parcel and back. Each derived property is computed from the fields on every access, and
 * none is stored. writeToParcel and Creator.createFromParcel share one field order, which together
 * forms the parcel layout. CREATOR in the companion object is the entry point that Android uses to
 * rebuild an Article.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable
import com.brarofen.util.TimestampFormatter
import kotlin.math.roundToInt

/*
 *Article就是一篇文章的所有信息
 */
data class Article(
    val docId: Long = 0L,
    val contentType: String = "",
    val title: String = "",

    val snippet: String? = null,
    val summary: String? = null,
    val author: String = "",
    val images: List<Image>? = null,
    val videos: List<Video>? = null,
    val musics: List<Audio>? = null,
    val webUrl: String? = null,
    val publishDate: Long = 0L,
    val docDate: Long = 0L,
    val covers: List<Image>? = null,
    val thumbnail: Image? = null,
    val hero: Image? = null,
    val tags: List<String> = emptyList(),
    val writers: List<User> = emptyList(),
    val contentHtml: String? = null,
    val copyrightType: String? = null,
    val packageName: String? = null,
    val textLength: Int = 0
) : Parcelable {

    /**
     * True only for the two document ids kept in the companion object, and false for any other
     * docId.
     */
    val supportMultiLanguage: Boolean
        get() = (docId == Article.DOC_VOLANTIS || docId == Article.DOC_TAHITI)

    /**
     * Each image counts as 300 characters of text: 10 images with textLength 4600 give 3000 + 4600
     * = 7600, which is above 7500, so the result is true. Null images count as zero.
     */
    val isLongArticle: Boolean
        get() = (images?.size ?: 0) * 300 + textLength > 7500

    /**
     * A publishDate of zero counts as unset and falls back to docDate, so when both are zero the
     * result is zero.
     */
    val adjustedDate: Long
        get() = if (publishDate == 0L) docDate else publishDate

    val coverUrl: String?
        get() = covers?.firstOrNull()?.url

    val introOrPreview: String?
        get() = if (isPremium) snippet else summary

    val dateString: String
        get() = TimestampFormatter.format(adjustedDate)

    val isTranscode: Boolean
        get() = !isLink && !isFetched

    val isFetched: Boolean
        get() = !isLink && copyrightType != Article.COPYRIGHT_OTHER

    val isPremium: Boolean
        get() =
            copyrightType == COPYRIGHT_PAY || copyrightType == COPYRIGHT_ORIGINAL

    val audioDuration: Int
        get() {
            val audio = musics?.firstOrNull()
            // The first track's float duration is multiplied by 1000 and rounded, so 2.5f gives
            // 2500. Null or empty musics gives 0.
            return ((audio?.duration ?: 0.0f) * 1000).roundToInt()
        }

    /**
     * Only the first track is used, the same one audioDuration reads.
     */
    val audioUrl: String?
        get() = musics?.firstOrNull()?.url

    val isLink: Boolean
        get() = copyrightType == COPYRIGHT_LINK

    /** A note the reader wrote, not a published article. */
    val isNote: Boolean
        get() = contentType == "note"

    /** The link that opens the article. */
    val url: String?
        get() = webUrl


    /**
     * The order of writes here is the parcel layout. Creator.createFromParcel reads in exactly
     * this order, so adding, removing or moving a field needs the same change in both places, or
     * every later value is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(docId)
            writeString(contentType)
            writeString(title)
            writeString(snippet)
            writeString(summary)
            writeString(author)
            // A nullable list is written as a flag, 1 or 0, followed by its size and elements only
            // when it is present. This keeps null and an empty list apart after a round trip.
            images?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { image -> image.writeToParcel(this, 0) }
            } ?: writeInt(0)
            videos?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { video -> video.writeToParcel(this, 0) }
            } ?: writeInt(0)
            musics?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { audio -> audio.writeToParcel(this, 0) }
            } ?: writeInt(0)
            writeString(webUrl)
            writeLong(publishDate)
            writeLong(docDate)
            covers?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { image -> image.writeToParcel(this, 0) }
            } ?: writeInt(0)
            // A single optional image uses the flag alone, with no size.
            thumbnail?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
            hero?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
            writeStringList(tags)
            // writers is non-null, so it has no flag, only a count followed by each entry.
            writeInt(writers.size)
            writers.forEach { writer -> writer.writeToParcel(this, 0) }
            writeString(contentHtml)
            writeString(copyrightType)
            writeString(packageName)
            writeInt(textLength)

        }


    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds an Article from a parcel written by writeToParcel and is reached through CREATOR.
     */
    class Creator : Parcelable.Creator<Article> {
        override fun createFromParcel(source: Parcel): Article {
            return source.run {
                // Kotlin evaluates named arguments in the order they appear at the call, which
                // keeps these reads in step with the writes. contentType, title and author are
                // forced non-null with !!, so a null string read at those points throws.
                Article(
                    docId = readLong(),
                    contentType = readString()!!,
                    title = readString()!!,
                    snippet = readString(),
                    summary = readString(),
                    author = readString()!!,
                    images = if (readInt() != 0) {
                        // The list is sized to the count, and the loop reads one element per pass
                        // while counting down to zero. A count of 0 gives an empty list, not null.
                        var length: Int = readInt()
                        ArrayList<Image>(length).apply {
                            while (length != 0) {
                                add(Image.CREATOR.createFromParcel(source))
                                length--
                            }
                        }
                    } else {
                        null
                    },
                    videos = if (readInt() != 0) {
                        var length: Int = readInt()
                        ArrayList<Video>(length).apply {
                            while (length != 0) {
                                add(Video.CREATOR.createFromParcel(source))
                                length--
                            }
                        }
                    } else {
                        null
                    },
                    musics = if (readInt() != 0) {
                        var length: Int = readInt()
                        ArrayList<Audio>(length).apply {
                            while (length != 0) {
                                add(Audio.CREATOR.createFromParcel(source))
                                length--
                            }
                        }
                    } else {
                        null
                    },
                    webUrl = readString(),
                    publishDate = readLong(),
                    docDate = readLong(),
                    covers = if (readInt() != 0) {
                        var length: Int = readInt()
                        ArrayList<Image>(length).apply {
                            while (length != 0) {
                                add(Image.CREATOR.createFromParcel(source))
                                length--
                            }
                        }
                    } else {
                        null
                    },
                    thumbnail = if (readInt() != 0) {
                        // Reads the flag written before the thumbnail, then reads the image only
                        // when the flag is non-zero.
                        Image.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    hero = if (readInt() != 0) {
                        Image.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    tags = createStringArrayList()!!,
                    writers = run {
                        // Unlike the lists above, the first int read here is the count itself,
                        // because writers is written without a presence flag.
                        var length: Int = readInt()
                        ArrayList<User>(length).apply {
                            while (length != 0) {
                                add(User.CREATOR.createFromParcel(source))
                                length--
                            }
                        }
                    },
                    contentHtml = readString(),
                    copyrightType = readString(),
                    packageName = readString(),
                    textLength = readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }



    companion object {
        const val DOC_VOLANTIS = -8372394809810809592L
        const val DOC_TAHITI = -1132045136893594334L

        @JvmField
        val CREATOR: Parcelable.Creator<Article> = Creator()

        const val COPYRIGHT_PAY = "pay"
        const val COPYRIGHT_PUBLIC = "public"
        const val COPYRIGHT_LINK = "link"
        const val COPYRIGHT_OTHER = "other"
        const val COPYRIGHT_ORIGINAL = "original"
    }
}
