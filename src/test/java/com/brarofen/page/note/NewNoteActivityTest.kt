/*
 * Robolectric tests of NewNoteActivity. Back with no text finishes at once, while back with text
 * keeps the editor open behind a publish prompt. Publishing picks an image through the result
 * flow, uploads it with note.file.upload and then posts note.publish with the returned URL. posted
 * reads back what ReaderServer stored for a path, and the assertions compare against it. A refused
 * publish shows the server's message as a toast and keeps the editor open.
 */
package com.brarofen.page.note

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomappbar.BottomAppBar
import com.brarofen.R
import com.brarofen.api.ApiRequest
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.brarofen.api.buildUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The note editor: leaving it asks to publish; publishing uploads the image, then posts the note. */
@RunWith(RobolectricTestRunner::class)
class NewNoteActivityTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * Builds an editor for doc_id 42 and fills the annotation field, so each test starts with
     * typed text.
     */
    private fun editor(text: String): NewNoteActivity = Robolectric.buildActivity(NewNoteActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), NewNoteActivity::class.java).putExtra("doc_id", 42L)).setup().get()
        .apply { findViewById<EditText>(R.id.text_annotation).setText(text) }

    /** What the server kept of the last post to /v2/[path]. */
    private fun posted(path: String): String = OnlineApiConfig.client.newCall(okhttp3.Request.Builder()
        .url(buildUrl(ApiRequest.builder("/v2/$path").build())).build()).execute().body!!.bytes().toString(Charsets.ISO_8859_1)

    @Test
    fun leavingWithTextAsksToPublish() {
        // Built without doc_id and with no text, so back has nothing to ask about and the activity
        // finishes.
        val empty = Robolectric.setupActivity(NewNoteActivity::class.java)
        empty.onBackPressed()
        assertTrue(empty.isFinishing)

        val editor = editor("一条笔记")
        editor.onBackPressed()
        assertFalse(editor.isFinishing)
        assertEquals("是否要发表笔记？",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * NATIVE graphics mode makes Bitmap.compress write real JPEG bytes that the upload can then
     * carry.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun publishingUploadsTheImageAndPostsTheNote() {
        server.answer("note.file.upload", """{"ok":true,"url":"https://cdn.example/n1.jpg"}""")
        server.answer("note.publish", """{"ok":true}""")
        val image = server.newFile("pic.jpg").apply {
            outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val editor = editor("一条笔记")
        // Triggering the image picker menu item starts an activity for result; receiveResult
        // answers it with the file URI, as if an image had been chosen.
        editor.findViewById<BottomAppBar>(R.id.app_bar_bottom).menu.performIdentifierAction(R.id.menu_image_picker, 0)
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent,
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        editor.findViewById<android.view.View>(R.id.action_main).performClick()
        waitFor { editor.isFinishing }
        // ISO_8859_1 maps each byte to exactly one char, so the raw JPEG bytes can be searched for
        // inside the posted body as a substring.
        assertTrue(posted("note.file.upload").contains(image.readBytes().toString(Charsets.ISO_8859_1)))
        // posted decoded the body as Latin-1; encoding back restores the bytes, UTF-8 recovers the
        // Chinese text, and the dummy URL prefix lets toHttpUrl parse the form body as a query.
        val form = ("https://x.example/?" + posted("note.publish").toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8)).toHttpUrl()
        assertEquals("42", form.queryParameter("doc_id"))
        assertEquals("""{"text":"一条笔记","images":[{"url":"https://cdn.example/n1.jpg","width":0,"height":0}]}""",
            form.queryParameter("annotation"))
    }

    @Test
    fun aRefusedNoteKeepsTheEditorAndShowsWhy() {
        server.answer("note.publish", """{"ok":false,"error":{"type":"forbidden","message":"内容不合规"}}""")
        val editor = editor("一条笔记")
        editor.findViewById<android.view.View>(R.id.action_main).performClick()
        // The refusal arrives asynchronously, so the test waits for any toast before checking its
        // text.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("内容不合规", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
    }
}
