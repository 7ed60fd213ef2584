/*
 * Tests ArticleFragment and its paging source ArticleDetailSource on articles built from RAML
 * elements. The Before/After pair swaps the architecture-components task executor, so paging's IO
 * work runs on the calling thread and its posts reach the Robolectric main looper; afterwards the
 * default is restored. Fragment tests host the fragment in a bare AppCompatActivity, lay out its
 * RecyclerView, and read rows through the CardAdapter. Source tests call loadInitial directly
 * through initialRows. typesOf reduces rows to comparable names.
 */
package com.brarofen.page.article

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.RecyclerView
import com.brarofen.R
import com.brarofen.api.Caller
import com.brarofen.api.NoteApi
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.model.Annotation
import com.brarofen.model.Article
import com.brarofen.model.Event
import com.brarofen.model.ListInfo
import com.brarofen.model.Renderable
import com.brarofen.model.User
import com.brarofen.page.article.raml.ArticleDetailSource
import com.brarofen.page.article.raml.ArticleTextCard
import com.brarofen.raml.model.HElement
import com.brarofen.card.CardAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One article shows as its rows: cover, header, its RAML elements, then its end; its notes, image and end reach the screen and server. */
@RunWith(RobolectricTestRunner::class)
class ArticleFragmentTest {
    /**
     * Two elements: paragraph p1 and a 300 by 200 image i1.
     */
    private val content = """[{"id":"p1","type":0,"text":{"text":"First paragraph of the article"}},
        {"id":"i1","type":1,"image":{"source":"https://images.example/a.png","width":300,"height":200}}]"""

    /**
     * Defaults: doc 7, free, no list, and one writer.
     */
    private fun event(needPay: Boolean = false, docId: Long = 7, listInfo: ListInfo? = null) = Event(
        type = "article", docId = docId, needPay = needPay, contextListInfo = listInfo,
        article = Article(docId = docId, title = "An article", contentHtml = content, writers = listOf(User(uid = 1, name = "Writer"))))

    @get:Rule
    val server = ReaderServer()

    // Paging loads on the IO executor; run it (and main-thread posts) in place.
    @Before
    fun inPlace() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        // Disk-IO work runs on the calling thread, so a load completes before the call that
        // started it returns.
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        // the list differ hands its result over from its own thread: that goes to the main looper
        override fun postToMainThread(runnable: Runnable) {
            // A post from any other thread is queued on the main looper and runs when that looper
            // next runs.
            if (isMainThread) runnable.run() else android.os.Handler(Looper.getMainLooper()).post(runnable)
        }
        override fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
    })

    @After
    fun reset() = ArchTaskExecutor.getInstance().setDelegate(null)

    /**
     * Events show as their type, and any other row is cast to HElement and shown by id, so p1
     * gives "element:p1".
     */
    private fun typesOf(rows: List<Renderable>) = rows.map { if (it is Event) it.type else "element:" + (it as HElement).id }

    @Test
    fun fragmentShowsCoverHeaderAndText() {
        // The theme is set on the activity before setup, so it is in place when the activity is
        // created.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.ReaderTheme) }.setup().get()
        // The container the fragment is added to must carry the id R.id.container.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.container })
        // A paid article ends at its payment row, so no later page is asked of the server.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, ArticleFragment.newInstance(event(needPay = true))).commitNow()
        // Runs posted paging results, so the adapter holds its rows.
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Raw ints as measure specs have mode bits 0, which is UNSPECIFIED, with sizes 1080 and
        // 1920.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val adapter = list.adapter as CardAdapter<*>
        // Positions: 0 cover, 1 header, 2 p1, 3 i1, 4 payment.
        assertEquals(listOf("cover", "header", "element:p1", "element:i1", "payment"),
            typesOf((0 until adapter.itemCount).map { (adapter.currentList!![it]) as Renderable }))

        val textRow = list.findViewHolderForAdapterPosition(2) as CardAdapter.CardViewHolder<*>
        assertTrue(textRow.card is ArticleTextCard)
        assertEquals("First paragraph of the article", textRow.itemView.findViewById<TextView>(R.id.text).text.toString())
        val header = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("An article", header.findViewById<TextView>(R.id.title).text.toString())
    }

    /**
     * Collects every TextView's text under a view, depth first, in child order.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun articleShowsItsNotesOpensItsImageAndReportsTheEnd() {
        // The note on p1 marks characters 0 to 5.
        val note = """{"ok":true,"events":[{"type":"note","note":{"id":11,"uid":3,"doc_id":7,"pid":"p1",
            "marks":[{"id":"p1","start":0,"end":5}],"annotation":{"text":"好句子"}}}]}"""
        server.answer("note.articleAnnotationEvents", note)
        server.answer("pool.article.reportFinished", """{"ok":true}""")
        // The publish answer is note 12 on p2.
        server.answer("note.publish", """{"ok":true,"note":{"id":12,"uid":3,"doc_id":7,"pid":"p2",
            "marks":[{"id":"p2","start":0,"end":3}],"annotation":{"text":"新笔记"}}}""")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.ReaderTheme) }.setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.container })
        val article = Event(type = "article", docId = 7, article = Article(docId = 7, title = "An article", contentHtml = """[
            {"id":"p1","type":0,"text":{"text":"First paragraph of the article"}},
            {"id":"i1","type":1,"image":{"source":"https://images.example/a.png","width":300,"height":200}},
            {"id":"p2","type":0,"text":{"text":"Second paragraph"}}]"""))
        activity.supportFragmentManager.beginTransaction().add(R.id.container, ArticleFragment.newInstance(article)).commitNow()
        // a changed row is shown by a new holder once its animation ends: no animation here
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view).apply { itemAnimator = null }
        // Each call lays the list out again, so rows that arrived since the last call get holders.
        fun row(position: Int): android.view.View? {
            list.measure(1080, 20000)
            list.layout(0, 0, 1080, 20000)
            return list.findViewHolderForAdapterPosition(position)?.itemView
        }
        // Row 2 is p1, after the cover and header; the note's text appears there once notes load.
        waitFor { row(2)?.let { "好句子" in texts(it) } == true }
        // The end of the article is reported to the server with doc_id=7.
        waitFor { server.kept("pool.article.reportFinished") == "doc_id=7" }

        // Row 3 is image i1; clicking it starts ACTION_VIEW on the image URL.
        row(3)!!.findViewById<android.view.View>(R.id.image).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, opened.action)
        assertEquals("https://images.example/a.png", opened.dataString)

        // The server answers the publish with a note on p2, and the fragment shows that note in
        // row 4, p2's row.
        NoteApi.instance.publish(7, null, Annotation(text = "新笔记"), Caller(activity))
        waitFor { row(4)?.let { "新笔记" in texts(it) } == true }
    }

    private fun initialRows(factory: ArticleDetailSource.Factory): Pair<List<Renderable>, String?> {
        var rows: List<Renderable> = emptyList()
        // Starts as "unset", so a callback that never ran is told apart from a null next key.
        var next: String? = "unset"
        (factory.create() as ArticleDetailSource).loadInitial(PageKeyedDataSource.LoadInitialParams(20, false),
            object : PageKeyedDataSource.LoadInitialCallback<String, Renderable>() {
                // The positioned overload hands on to the plain one, so either form of the result
                // is captured.
                override fun onResult(data: List<Renderable>, position: Int, totalCount: Int, previousPageKey: String?, nextPageKey: String?) =
                    onResult(data, previousPageKey, nextPageKey)
                override fun onResult(data: List<Renderable>, previousPageKey: String?, nextPageKey: String?) {
                    rows = data
                    next = nextPageKey
                }
            })
        return rows to next
    }

    @Test
    fun freeArticleGoesOnToItsListAndPaidStopsAtPayment() {
        // A free article in list l1 ends with footer, authors and list rows, and its next page key
        // is "sameList".
        val (free, freeNext) = initialRows(ArticleDetailSource.Factory(event(listInfo = ListInfo(listId = "l1"))))
        assertEquals(listOf("cover", "header", "element:p1", "element:i1", "footer", "authors", "list"), typesOf(free))
        assertEquals("sameList", freeNext)

        // A paid article stops at payment, with a null next key, so no later page is loaded.
        val (paid, paidNext) = initialRows(ArticleDetailSource.Factory(event(needPay = true)))
        assertEquals(listOf("cover", "header", "element:p1", "element:i1", "payment"), typesOf(paid))
        assertNull(paidNext)
    }

    @Test
    fun positionSkipsTheRowsAboveTheElements() {
        // Positions 0 and 1 are the cover and header, so position 3 is the second element, i1.
        assertEquals("i1", ArticleDetailSource.Factory(event()).positionToElement(3).id)
        // An article in several languages has a language row above its elements too.
        val multi = ArticleDetailSource.Factory(event(docId = Article.DOC_VOLANTIS))
        // The languageMode row takes position 2, so position 3 maps to p1.
        assertEquals(listOf("cover", "header", "languageMode", "element:p1"), typesOf(initialRows(multi).first).take(4))
        assertEquals("p1", multi.positionToElement(3).id)
    }
}
