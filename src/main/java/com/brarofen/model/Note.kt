/*
 * Models a note made of highlighted ranges (marks) in a document, plus an optional annotation,
 * like and reply counts, and a list of similar notes. The companion functions merge a group of
 * notes into one lead note, using compareRange to pick it, and put every other note into that
 * note's similarNotes. Derived properties supply fallback values for pid, count and reply count.
 * Parceling is written by hand, and similarNotes are parceled recursively as full notes.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable
import com.brarofen.raml.model.HImage
import com.brarofen.util.isPlainNote

/**
 * equals and hashCode are overridden below, so the generated ones are not used; the generated copy
 * still exists and shares list instances with the original.
 */
data class Note(
    var id: Long = 0,
    val uid: Long = 0,
    var user: User? = null,
    var createdTime: Long = 0,
    var updatedTime: Long = 0,
    var noteType: Int = 0,
    var pid: String = "",
    var start: Int = 0,
    var end: Int = 0,
    var publicationId: Int = 0,
    var listId: String? = null,
    var source: Int = 0,
    var marks: List<Highlight> = emptyList(),
    var annotationType: Int = 0,
    var annotation: Annotation? = null,
    var docId: Long = 0,
    var docIdString: String = "",
    var article: Article? = null,
    var title: String? = null,
    var snippet: String? = null,
    var topicId: Long = 0,
    var topic: Topic? = null,
    var hasSimilar: Boolean = false,
    var similarNotes: List<Note> = emptyList(),
    var count: Int = 0,
    var likedNumber: Int = 0,
    var isLiked: Boolean = false,
    var replyCount: Int = 0,
    var replies: MutableList<Reply> = mutableListOf(),
): Parcelable {

    companion object {

        const val NOTE_TYPE_ARTICLE = 1

        const val NOTE_TYPE_IMAGE = 2

        const val NOTE_TYPE_TEXT = 3

        const val NOTE_TYPE_AUDIO = 4

        const val ANNOTATION_NONE = 0

        const val ANNOTATION_TEXT = 1

        const val ANNOTATION_IMAGES = 2

        const val ANNOTATION_LINK = 3

        const val NOTE_SOURCE_NORMAL = 1

        const val NOTE_SOURCE_SELECTED = 2

        const val NOTE_TYPE_PLAIN = 5

        const val NOTE_SOURCE_ADMIN = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<Note> {
            override fun createFromParcel(parcel: Parcel): Note = Note(parcel)

            override fun newArray(size: Int): Array<Note?> = arrayOfNulls(size)
        }

        /**
         * Returns null for an empty list. Each input is copied with empty similarNotes, and the
         * copy ranked first by compareRange becomes the result; the rest go into its similarNotes.
         * For example, with groupId "p1", a note with pid p1 and count 3 and a note with pid p2
         * and count 5 give count 3 + 1 = 4.
         */
        fun mergeFromNotes(notes: List<Note>, groupId: String?): Note? {
            var merged: Note? = null
            var count = 0
            val otherAnnotationNotes = mutableListOf<Note>()
            notes.forEach {
                // A null groupId counts every note by its adjustCount; otherwise a note outside
                // the group adds only 1.
                count += if ((groupId == null) || it.pid == groupId) {
                    it.adjustCount
                } else {
                    1
                }
                // Existing similar notes are flattened onto the end of the list, while directly
                // merged notes are prepended below, so those appear first, latest first.
                otherAnnotationNotes.addAll(it.similarNotes)
                val fixed = it.copy(similarNotes = emptyList())
                // compareRange(null) is -1, so the first note always becomes merged; a tie (0)
                // keeps the current lead.
                if (fixed.compareRange(merged) < 0) {
                    if (merged != null) {
                        otherAnnotationNotes.add(0, merged!!)
                    }
                    merged = fixed
                } else {
                    otherAnnotationNotes.add(0, fixed)
                }
            }
            merged?.similarNotes = otherAnnotationNotes
            merged?.count = count
            return merged
        }

        /**
         * A null groupId returns the same list; an empty groupId keeps every note, because
         * isNullOrEmpty is checked per element.
         */
        fun filterLastGroup(notes: List<Note>, groupId: String?): List<Note> {
            if (groupId == null) return notes
            return notes.filter { groupId.isNullOrEmpty() || it.adjustPid == groupId }
        }
    }

    /**
     * Uses the first mark's id if it is non-empty, else the note's own pid.
     */
    val adjustPid: String
        get() = marks.firstOrNull()?.id?.takeIf { it.isNotEmpty() } ?: pid

    /**
     * A zero or negative count is treated as 1, so a note always counts at least itself.
     */
    val adjustCount: Int
        get() = if (count <= 0) 1 else count

    /**
     * The larger of the loaded replies and the stored count; for example, 2 loaded and replyCount
     * 5 gives 5.
     */
    val adjustReplyCount: Int
        get() = replies.size.coerceAtLeast(replyCount)

    /**
     * Both ends are inclusive, so an offset equal to a mark's end is in range.
     */
    fun inRange(pid: String, offset: Int): Boolean {
        return marks.any {
            it.id == pid && offset in it.start..it.end
        }
    }

    /**
     * Sums end - start across all marks; no overlap is removed.
     */
    val totalRange: Int
        get() {
            return marks.sumOf { it.end - it.start }
        }

    /**
     * toLong throws NumberFormatException when docIdString is not a valid Long.
     */
    fun adjustDocId() {
        docId = docIdString.toLong()
    }

    /**
     * A negative result means this note ranks ahead. Rules in order: null ranks last, plain notes
     * first, then more marks, then larger totalRange. Example: equal mark counts, this range 30,
     * other 10 gives 10.compareTo(30) = -1.
     */
    fun compareRange(note: Note?): Int {
        if (note == null) return -1
        return if (isPlainNote != note.isPlainNote) {
            if (isPlainNote) -1 else 1
        } else if (marks.size != note.marks.size) {
            if (marks.size > note.marks.size) -1 else 1
        } else {
            note.totalRange.compareTo(totalRange)
        }
    }

    /**
     * parseContentToElement fills element before it is read; marks without an image are skipped.
     */
    fun toImages(): List<HImage> {
        return mutableListOf<HImage>().apply {
            for (i in marks) {
                i.parseContentToElement()
                if (i.element?.image != null) {
                    add(i.element?.image!!)
                }
            }
        }
    }

    /**
     * Puts the owner first, then each similar note's user, and keeps only the first user per uid,
     * because set.add returns false on repeats. Throws if any user is null.
     */
    fun toMarkUsers(): List<User> {
        val set = mutableSetOf<Long>()
        return mutableListOf<User>().apply {
            add(user!!)
            similarNotes.forEach {
                add(it.user!!)
            }
        }.filter { set.add(it.uid) }
    }

    /**
     * Text marks give the substring over pureRange. Image marks give their source only when
     * onlyTextType is exactly false, so null also skips them. Marks with neither are dropped, and
     * a null separator becomes a newline.
     */
    fun toPlainText(separator: String? = "\n", onlyTextType: Boolean? = false): String {
        return marks.mapNotNull {
            it.parseContentToElement()
            if (it.element?.text != null) {
                val range = it.pureRange
                it.element?.text?.text!!.substring(range.lower, range.upper)
            } else if (it.element?.image != null) {
                if (onlyTextType == false) {
                    it.element?.image?.source!!
                } else {
                    null
                }
            } else {
                null
            }
        }.joinToString(separator ?: "\n")
    }

    /**
     * Lists this note first if it has an annotation, then each similar note with one, in order.
     */
    fun toAnnotations(): List<Note> {
        return mutableListOf<Note>().apply {
            if (annotationType != ANNOTATION_NONE) {
                add(this@Note)
            }
            similarNotes.forEach {
                if (it.annotationType != ANNOTATION_NONE) {
                    add(it)
                }
            }
        }
    }

    /**
     * hashCode covers the same fields as equals, so equal notes hash alike.
     */
    override fun equals(other: Any?): Boolean {
        // Ignores user, times, marks, likes and replies. Count is compared through adjustCount, so
        // 0 and 1 match, and similarNotes are compared recursively with this same equals.
        if (other !is Note) {
            return false
        }
        // 只对比部分字段
        return id == other.id
                && docId == other.docId
                && pid == other.pid
                && start == other.start
                && adjustCount == other.adjustCount
                && annotationType == other.annotationType
                && annotation == other.annotation
                && similarNotes == other.similarNotes
    }

    /**
     * Uses adjustCount like equals, so notes with counts 0 and 1 hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + docId.hashCode()
        result = 31 * result + pid.hashCode()
        result = 31 * result + start
        result = 31 * result + adjustCount
        result = 31 * result + annotationType
        result = 31 * result + (annotation?.hashCode() ?: 0)
        result = 31 * result + similarNotes.hashCode()
        return result
    }

    // Parcelable by hand: the constructor reads the fields in the order writeToParcel writes them.
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.createTypedArrayList(Highlight.CREATOR)!!,
        parcel.readInt(),
        if (parcel.readInt() != 0) Annotation.CREATOR.createFromParcel(parcel) else null,
        parcel.readLong(),
        parcel.readString()!!,
        if (parcel.readInt() != 0) Article.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        if (parcel.readInt() != 0) Topic.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt() != 0,
        parcel.createTypedArrayList(CREATOR)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.createTypedArrayList(Reply.CREATOR)!!
    )

    /**
     * Each nullable object is preceded by a 1/0 flag that tells the reader whether to call its
     * CREATOR. A new field must be added at the same position here and in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(uid)
        parcel.writeInt(if (user != null) 1 else 0)
        user?.writeToParcel(parcel, flags)
        parcel.writeLong(createdTime)
        parcel.writeLong(updatedTime)
        parcel.writeInt(noteType)
        parcel.writeString(pid)
        parcel.writeInt(start)
        parcel.writeInt(end)
        parcel.writeInt(publicationId)
        parcel.writeString(listId)
        parcel.writeInt(source)
        parcel.writeTypedList(marks)
        parcel.writeInt(annotationType)
        parcel.writeInt(if (annotation != null) 1 else 0)
        annotation?.writeToParcel(parcel, flags)
        parcel.writeLong(docId)
        parcel.writeString(docIdString)
        parcel.writeInt(if (article != null) 1 else 0)
        article?.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeString(snippet)
        parcel.writeLong(topicId)
        parcel.writeInt(if (topic != null) 1 else 0)
        topic?.writeToParcel(parcel, flags)
        parcel.writeInt(if (hasSimilar) 1 else 0)
        // writeTypedList calls writeToParcel on each nested note, so deep similar-note trees are
        // written in full.
        parcel.writeTypedList(similarNotes)
        parcel.writeInt(count)
        parcel.writeInt(likedNumber)
        parcel.writeInt(if (isLiked) 1 else 0)
        parcel.writeInt(replyCount)
        parcel.writeTypedList(replies)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
}
