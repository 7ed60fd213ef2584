package com.brarofen.api

import android.content.ContentProvider
import android.graphics.Bitmap
import android.os.Looper
import com.brarofen.base.config.GlobalConfig
import com.brarofen.standin.StandInServer
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in server of one reader test; the reader's API answers with the files put under `v2`. */
class ReaderServer : ExternalResource() {
    private val data = TemporaryFolder()
    lateinit var server: StandInServer

    override fun before() {
        GlobalConfig.setAppContext(RuntimeEnvironment.getApplication())
        data.create()
        data.newFolder("api.reader.example", "v2")
        server = StandInServer(data.root, 0)
        StandInServer.pointJvmAt(server.address)
        // The server makes its certificate for the API's host on the first https call, which may
        // take seconds: made here, so no wait of a test counts that time.
        OnlineApiConfig.client.newCall(okhttp3.Request.Builder().url("https://api.reader.example/v2/").build()).execute().close()
    }

    override fun after() {
        server.close()
        // the next test's server is another one: no connection to this one may be kept
        OnlineApiConfig.client.connectionPool.evictAll()
        data.delete()
    }

    /** The server answers `/v2/<path>` with [body]. */
    fun answer(path: String, body: String) = File(data.root, "api.reader.example/v2/$path").writeText(body)

    fun newFile(name: String): File = data.newFile(name)

    /** What the server keeps of the posts to `/v2/<path>`. */
    fun kept(path: String): String = OnlineApiConfig.client.newCall(okhttp3.Request.Builder()
        .url(buildUrl(ApiRequest.builder("/v2/$path").build())).build()).execute().body!!.string()

    /**
     * The server answers `/v2/<path>` with a PNG of [width] x [height], for the app's Picasso: its provider,
     * which the platform creates from the manifest as the app starts, is made here (Robolectric leaves it to the test).
     */
    fun image(path: String, width: Int, height: Int) {
        File(data.root, "api.reader.example/v2/$path").outputStream().use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val app = RuntimeEnvironment.getApplication()
        val picasso = app.packageManager.resolveContentProvider("${app.packageName}.com.squareup.picasso", 0)!!
        Robolectric.setupContentProvider(Class.forName(picasso.name).asSubclass(ContentProvider::class.java), picasso.authority)
    }

    companion object {
        /** Runs the main looper until [condition] holds, five seconds at most. */
        fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 5000
            while (!condition() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue(condition())
        }
    }
}
