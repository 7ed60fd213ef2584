/*
 * Starts each share activity with a ShareTarget in its intent and checks what it hands on. That is
 * a chooser wrapping a send intent, an uploaded image, an intent to the Weibo app and its result,
 * or a download request once the note video is ready. The share helper builds and sets up the
 * activity in one step, so work done at start has already run when it returns. Later asynchronous
 * work is awaited through waitFor, and the main looper is advanced by hand where the code under
 * test is timed.
 */
package com.brarofen.page.share

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import com.brarofen.action.ShareTarget
import com.brarofen.api.ReaderServer
import com.brarofen.api.ReaderServer.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Each share screen hands its ShareTarget on: to the system chooser, to Weibo, or as a saved note video. */
@RunWith(RobolectricTestRunner::class)
class ShareActivitiesTest {
    @get:Rule
    val server = ReaderServer()

    /**
     * Puts the target under EXTRA_SHARE_TARGET and returns the activity after create, start and
     * resume.
     */
    private fun <T : BaseShareActivity> share(cls: Class<T>, target: ShareTarget): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)
            .putExtra(BaseShareActivity.EXTRA_SHARE_TARGET, target)).setup().get()

    @Test
    fun systemShareSendsTheTrackedShareUrl() {
        val activity = share(ShareToSystemActivity::class.java,
            ShareTarget(type = "article", shareUrl = "https://r.example/a/1", url = "https://r.example/b", text = "t"))
        // The chooser is started during setup, so it is already recorded without waiting.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // shareUrl is sent rather than url, with utm_content=shared_url appended as its query.
        assertEquals("https://r.example/a/1?utm_content=shared_url", send.getStringExtra(Intent.EXTRA_TEXT))
        // The screen finishes as soon as it has handed the intent on.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharedImageIsUploadedAndTheScreenWaitsForIt() {
        // The upload succeeds and returns the image's address.
        server.answer("note.file.upload", """{"ok":true,"url":"https://cdn.example/s.jpg"}""")
        val image = server.newFile("shared.jpg").apply { writeText("IMAGEBYTES") }
        val activity = share(ShareToSystemActivity::class.java, ShareTarget(type = "image", file = image, shareTitle = "标题"))
        waitFor { activity.isFinishing }
        // A second call to the upload path comes back with the earlier upload's content. That
        // content must hold the file's bytes and the share title prefixed with 图片.
        val kept = com.brarofen.api.OnlineApiConfig.client.newCall(okhttp3.Request.Builder().url(com.brarofen.api.buildUrl(
            com.brarofen.api.ApiRequest.builder("/v2/note.file.upload").build())).build()).execute().body!!.string()
        assertTrue(kept.contains("IMAGEBYTES") && kept.contains("图片 标题"))
    }

    @Test
    fun weiboShareSendsTheTextAndEndsWithWeibosAnswer() {
        val activity = share(ShareToWeiboActivity::class.java, ShareTarget(text = "好文", description = "d"))
        // The Weibo share is started for a result, aimed at the Weibo package, with the text as
        // EXTRA_TEXT.
        val sent = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.sina.weibo", sent.intent.`package`)
        assertEquals("好文", sent.intent.getStringExtra(Intent.EXTRA_TEXT))
        // Feeds back a Weibo answer with error code 0; receiving that result is what ends the
        // screen.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, Intent().putExtra("_weibo_resp_errcode", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun weiboShareOfALinkSendsThePageWithItsThumbnail() {
        // Serves a 300 by 200 PNG at thumb.png, the address the thumb below points to.
        server.image("thumb.png", 300, 200)
        val activity = share(ShareToWeiboActivity::class.java,
            ShareTarget(url = "https://r.example/a/1", shareTitle = "早报", thumb = "https://api.reader.example/v2/thumb.png"))
        // Picasso hands its loaded images on in batches, 200 ms of the app's clock apart
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(activity).peekNextStartedActivityForResult() != null }
        val sent = shadowOf(activity).nextStartedActivityForResult.intent
        // For a link, the text is the share title, a space, then the url.
        assertEquals("早报 https://r.example/a/1", sent.getStringExtra(Intent.EXTRA_TEXT))
        val thumb = sent.getByteArrayExtra("_weibo_thumb")!!
        // The 300-pixel-wide image arrives 256 pixels wide, so it is scaled down before being put
        // in the intent as bytes.
        assertEquals(256, BitmapFactory.decodeByteArray(thumb, 0, thumb.size).width)
    }

    @Test
    fun noteVideoIsPolledUntilFinishedThenDownloaded() {
        // Creation succeeds, and the very first status read already reports finished with the
        // video's url.
        server.answer("note.video.create", """{"ok":true}""")
        server.answer("note.video.get", """{"ok":true,"status":"finished","url":"https://cdn.example/n5.mp4"}""")
        val activity = share(SaveNoteVideoActivity::class.java, ShareTarget(type = "note", targetId = "5"))
        waitFor {
            // Each pass moves the main looper 3 seconds on, so timed status checks run without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            activity.isFinishing
        }
        val downloads = RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The first DownloadManager request carries the finished video's url.
        assertEquals("https://cdn.example/n5.mp4", shadowOf(shadowOf(downloads).getRequest(0)).uri.toString())
    }

    @Test
    fun aFailedVideoCreationEndsTheScreen() {
        // No answers are set here, and the toast checked below shows that creation failed.
        val activity = share(SaveNoteVideoActivity::class.java, ShareTarget(type = "note", targetId = "5"))
        waitFor { activity.isFinishing }
        assertEquals("生成失败", ShadowToast.getTextOfLatestToast())
    }
}
