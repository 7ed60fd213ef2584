/*
 * Builds the paged list behind an article detail screen. The first page is assembled locally from
 * the article event: cover, header, an optional language switch row, the parsed content elements,
 * then either a payment row or the footer, authors and a related list. Later pages are fetched
 * over the network, keyed by the names "sameList" or "similar" and then "comments". The nested
 * Factory parses the article's content into elements, drops hidden ones and attaches the loaded
 * notes. It calls refresh after every note or visibility change so that create builds a new
 * source.
 */
package com.brarofen.page.article.raml

import android.content.Context
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarofen.api.ApiRequest
import com.brarofen.api.ApiResult
import com.brarofen.api.ErrorInfo
import com.brarofen.api.EventsResponse
import com.brarofen.api.Method
import com.brarofen.api.buildUrl
import com.brarofen.model.Article
import com.brarofen.model.CardConfig
import com.brarofen.model.Event
import com.brarofen.model.Highlight
import com.brarofen.model.Note
import com.brarofen.model.Renderable
import com.brarofen.model.Section
import com.brarofen.model.buildAsSimilar
import com.brarofen.model.isMine
import com.brarofen.note.common.NoteHandler
import com.brarofen.paging.BasePagedSource
import com.brarofen.raml.MarkInfo
import com.brarofen.raml.model.HElement
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

/**
 * Holds the event and the already prepared elements. The source only arranges them into rows and
 * loads the pages that follow.
 */
class ArticleDetailSource(
        private val articleEvent: Event,
        val elements: List<HElement>
) : BasePagedSource<Renderable>(), AnkoLogger {
    /**
     * Read again on each access. A null value means there is no list context, so loadInitial
     * chooses "similar" instead of "sameList" and adds no list row.
     */
    private val listInfo get() = articleEvent.contextListInfo

    /**
     * Returns an empty result because the first page is produced by the loadInitial override
     * below, without any request.
     */
    override fun loadInitialPage(initialParams: PageKeyedDataSource.LoadInitialParams<String>): ApiResult {
        return ApiResult()
    }

    override fun loadOtherPage(pageUrl: String): ApiResult {
        // Keys without an endpoint, "similar" among them, get a plain ApiResult. It is not an
        // EventsResponse, so onResult turns it into an empty page. A missing list id is sent as an
        // empty string.
        return when (pageUrl) {
            "comments" -> request("/v2/note.articleAnnotationEvents", mapOf(
                    "doc_id" to articleEvent.docId.toString(),
                    "max" to "5"
            ))
            "sameList" -> request("/v2/pool.article.relatedEvents", mapOf(
                    "doc_id" to articleEvent.docId.toString(),
                    "list_id" to "${listInfo?.listId ?: ""}",
                    "max" to "5"
            ))
            else -> ApiResult()
        }
    }

    // Executes the request synchronously and parses the body as an events response.
    private fun request(path: String, params: Map<String, String>): ApiResult {
        // Only path and params are set here, so the method and body come from the builder's
        // defaults, and those decide which branch below runs.
        val request = ApiRequest.Builder().apply {
            this.path = path
            this.params = params
        }.build()
        return if (request.method == Method.GET) {
            try {
                val httpRequest = Request.Builder().url(buildUrl(request)).build()
                // Blocking call on the paging load thread, executed through the Firebase
                // Performance wrapper around OkHttp.
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.debug("get request finish, $httpRequest -> $response")
                // Any throwable, including a parse failure inside handleResponse, is caught below
                // and reported as network_error.
                handleResponse(response)
            } catch (e: Throwable) {
                request.error("get request error", e)
                failure("network_error", "请求异常")
            }
        } else {
            try {
                val body = request.body
                // With a body, the request is multipart with a "file" part followed by each param
                // as a field. Without one, the params are sent as a URL-encoded form.
                val requestBody: RequestBody = if (body != null) {
                    MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "file", body).apply {
                        request.params?.forEach { (key, value) -> addFormDataPart(key, value) }
                    }.build()
                } else {
                    FormBody.Builder().apply {
                        request.params?.forEach { (key, value) -> add(key, value) }
                    }.build()
                }
                val httpRequest = Request.Builder().post(requestBody).url(buildUrl(request)).build()
                val response = FirebasePerfOkHttpClient.execute(request.requestClient.newCall(httpRequest))
                request.debug("post request finish, $httpRequest -> $response")
                handleResponse(response)
            } catch (e: Throwable) {
                request.error("post request error", e)
                failure("network_error", "请求异常")
            }
        }
    }

    private fun handleResponse(response: Response): ApiResult {
        // A successful response body is consumed by string() in parseEvents. An unsuccessful one
        // is closed here before the failure result is returned.
        if (response.isSuccessful) {
            return parseEvents(response)
        }
        response.close()
        return failure("network_error", "无法访问服务")
    }

    private fun parseEvents(response: Response): ApiResult {
        if (response.isSuccessful) {
            // A null body or a JSON null trips the !! and throws, which request turns into a
            // network_error result.
            return ApiResult.jsonParser.adapter(EventsResponse::class.java).fromJson(response.body?.string()!!)!!
        }
        return failure("request_error", "网络错误")
    }

    /**
     * Builds a result marked not ok, with the error code and message the caller passes in.
     */
    private fun failure(code: String, message: String): ApiResult {
        return ApiResult().apply {
            ok = false
            error = ErrorInfo(code, message)
        }
    }

    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<String>, callback: PageKeyedDataSource.LoadInitialCallback<String, Renderable>) {
        debug("article ${articleEvent.docId} was initial")
        // Both states are posted as LOADED at once because the first page needs no network.
        networkState.postValue(BasePagedSource.NetworkState.LOADED)
        initialLoad.postValue(BasePagedSource.NetworkState.LOADED)
        val list = mutableListOf<Renderable>().apply {
            // Each fixed row is a copy of the article event, told apart by the string argument.
            add(articleEvent.copy("cover"))
            add(articleEvent.copy("header"))
            // This optional row shifts every element one position down. positionToElement mirrors
            // it with an offset of 3 instead of 2.
            if (articleEvent.article?.supportMultiLanguage == true) add(articleEvent.copy("languageMode"))
            addAll(elements)
            // A paid article ends after the payment row with a null next key, so no further pages
            // load.
            if (articleEvent.needPay) {
                add(articleEvent.copy("payment"))
            } else {
                add(articleEvent.copy("footer"))
                if (!articleEvent.article?.writers.isNullOrEmpty()) add(articleEvent.copy("authors"))
                val nextKey: String? = if (listInfo != null) {
                    add(Event(
                            type = "list",
                            layout = "grid",
                            listInfo = listInfo,
                            contextListInfo = listInfo
                    ))
                    "sameList"
                } else {
                    "similar"
                }
                // Returns early so the list is not delivered twice. Only this path passes a next
                // key.
                callback.onResult(this, null, nextKey)
                return
            }
        }

        callback.onResult(list, null, null)
    }

    override fun onResult(pageUrl: String?, result: ApiResult): List<Renderable> {
        // Any result that is not an EventsResponse, or one with null events, gives an empty page.
        val renderables = when (result) {
            is EventsResponse -> {
                result.events ?: emptyList()
            }
            else -> emptyList()
        }
        // The comments page gets a section header row only when it has at least one event.
        if (pageUrl == "comments" && renderables.isNotEmpty()) {
            return arrayListOf<Renderable>(Event(type = "section", section = Section(type = "text", title = "最新评论"))).apply { addAll(renderables) }
        }
        // Mutates the returned events in place so that article cards from related pages use the
        // large style with a date header.
        renderables.forEach {
            if (it.type == "article") {
                it.style = "grande"
                it.cardConfig = CardConfig(header = "date", artist = "none")
            }
        }
        return renderables
    }

    // After the first page come the related articles ("sameList" or "similar"), then the latest
    // comments, which end the list.
    override fun nextPageUrl(pageUrl: String, result: ApiResult): String? =
        if (pageUrl == "comments") null else "comments"

    /**
     * Rebuilds the element list from the article on each call. It also keeps the visibility filter
     * and the notes that survive refreshes, because they live here and not in the source.
     */
    class Factory(private val articleEvent: Event) : BasePagedSource.Factory<Renderable>(), NoteHandler {
        /**
         * Element count after hiding, set by every elements() call. It is null until the first
         * call.
         */
        var numberOfElements: Int? = null
        private val hiddenElements = mutableSetOf<String>()
        /**
         * Throws if the event carries no article.
         */
        private val article: Article get() = articleEvent.article!!
        private val articleNotes = mutableListOf<Note>()

        override fun create(): DataSource<String, Renderable> {
            // Posts each new source so observers can reach the source currently in use.
            return ArticleDetailSource(articleEvent, elements()).also { sourceLiveData.postValue(it) }
        }

        private fun elements(): List<HElement> {
            val elements: List<HElement> = article.contentHtml?.let { html ->
                val type = object : TypeToken<List<HElement>>() {}.type
                // The content is parsed again on every call. Only elements whose prepare() returns
                // true are kept, and then those whose id is hidden are removed.
                Gson().fromJson<List<HElement>>(html, type).filter {
                    it.prepare()
                }.filterNot {
                    hiddenElements.contains(it.id)
                }
            } ?: emptyList()

            numberOfElements = elements.size
            attachNotesToElements(elements)
            return elements
        }

        // Groups the loaded notes by the ids of their highlights and hands each element its notes.
        private fun attachNotesToElements(elements: List<HElement>) {
            // A note is listed under the id of each of its highlights. If two of its highlights
            // share an id, it is listed twice under that id. Insertion order follows articleNotes.
            val notesById = LinkedHashMap<String, MutableList<Note>>()
            for (note in articleNotes) {
                for (highlight in note.marks) {
                    val notes = notesById[highlight.id]
                    if (notes == null) {
                        notesById[highlight.id] = mutableListOf(note)
                        continue
                    }
                    notes.add(note)
                }
            }
            for (element in elements) {
                // Elements without notes get an empty list, so notes from an earlier pass are
                // replaced.
                element.updateNotes(notesById[element.id] ?: emptyList())
            }
        }

        fun computeElementNumber(): Int {
            if (numberOfElements == null) {
                // Parses only when no count has been stored yet. Later calls return the cached
                // count.
                elements()
            }
            return numberOfElements ?: 0
        }

        fun hideElements(isVisible: (element: HElement, position: Int) -> Boolean) {
            // Clearing first makes isVisible see the complete element list, with indices counted
            // in that list and not in list positions.
            hiddenElements.clear()
            elements().forEachIndexed { index, element ->
                if (!isVisible(element, index)) hiddenElements.add(element.id)
            }
            refresh()
        }

        fun showAllElements() {
            hiddenElements.clear()
            refresh()
        }

        fun marksToHighlights(marks: List<MarkInfo>): List<Highlight> {
            val highlights = mutableListOf<Highlight>()
            val gson = Gson()
            for (mark in marks) {
                val element = positionToElement(mark.position)
                // The whole element is serialised to JSON and stored as the highlight's data.
                val data = gson.toJson(element)
                highlights.add(Highlight(element.id, mark.startOffset, mark.endOffset, data))
            }
            return highlights
        }

        fun marksToSourceNote(marks: List<MarkInfo>): Note? {
            for (mark in marks) {
                val element = positionToElement(mark.position)
                // Only the first note on each element is compared. If that note is the user's own,
                // the method returns null immediately.
                val note = element.notes.firstOrNull() ?: continue
                if (note.isMine()) return null
                // Overlap is strict: a mark from 5 to 10 overlaps a note from 8 to 12, since 10 >
                // 8 and 5 < 12. A mark starting at 12 does not.
                if (mark.endOffset > note.start && mark.startOffset < note.end) {
                    return note
                }
            }
            return null
        }

        fun positionToElement(position: Int): HElement {
            // With a language row, positions 0 to 2 are cover, header and language, so position 3
            // maps to element 0. Otherwise position 2 does. Positions outside the elements throw.
            val offset = if (article.supportMultiLanguage) 3 else 2
            val index = position - offset
            // Uses a fresh parse that honours hiddenElements, so it matches the displayed list
            // only while the hidden set is unchanged since the last refresh.
            return elements()[index]
        }

        override fun onNotesLoaded(notes: List<Note>) {
            articleNotes.clear()
            articleNotes.addAll(notes)
            // Replaces all notes and refreshes, so the next source attaches them anew.
            refresh()
        }

        override fun onNoteRemoved(note: Note) {
            val index = articleNotes.indexOfFirst { it.id == note.id }
            if (index >= 0) {
                val first = articleNotes[index]
                // The removed entry is replaced by one built from its similar notes, with the
                // count reduced by one (3 becomes 2). If none can be built, the entry is dropped.
                val newFirst = first.similarNotes.buildAsSimilar()
                if (newFirst == null) articleNotes.removeAt(index) else {
                    newFirst.count = first.count - 1
                    articleNotes[index] = newFirst
                }
                refresh()
            }
        }

        override fun onNoteAdded(note: Note) {
            // Stored without similar notes, so a later removal of this entry drops it outright.
            val copy = note.copy(similarNotes = emptyList())
            articleNotes.add(copy)
            refresh()
        }

        override fun onNoteUpdated(note: Note) {
            val index = articleNotes.indexOfFirst { it.id == note.id }
            if (index >= 0) {
                val first = articleNotes[index]
                val count = first.count
                val similarNotes = first.similarNotes
                // Takes the new content but keeps the stored entry's grouping fields, so counts
                // and similar notes survive an edit.
                val newFirst = note.copy(hasSimilar = first.hasSimilar, similarNotes = similarNotes, count = count)
                articleNotes[index] = newFirst
                refresh()
            }
        }

        override fun enableToCreate(context: Context, marks: List<Highlight>): Boolean {
            return true
        }

        override fun selectNote(noteId: Long, callback: (Int, Boolean) -> Unit) {}

        override fun isSelectedNote(noteId: Long): Boolean {
            return false
        }

        override fun groupForNotes(): String {
            return "paragraph"
        }
    }
}
