/*
 * Runs the API client under Robolectric against the ReaderServer rule, which serves the JSON files
 * written with answer(). setUp writes answers for publication.get and note.video.create, and each
 * test sends an ApiRequest through the private call helper, which waits on the main looper for the
 * asynchronous result. The tests cover parsing a GET answer, a POST whose form body the server
 * keeps, the two network_error messages for an unanswered path and for an unreachable server, and
 * the URL that buildUrl makes.
 */
package com.brarofen.api

import android.content.Context
import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountManager
import com.brarofen.model.User
import com.brarofen.standin.StandInServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The reader's REST client against the stand-in server: GET, POST, failures, and the URL it builds. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * The rule's before() runs ahead of setUp, so the folder that answer() writes into already
     * exists.
     */
    @get:Rule
    val server = ReaderServer()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.answer("publication.get", """{"ok":true,"publication":{"id":21689,"config":{"profile_version":2}}}""")
        server.answer("note.video.create", """{"ok":true}""")
    }

    private fun call(request: ApiRequest): ApiResult {
        var result: ApiResult? = null
        // Every call decodes into PublicationResponse, even the POST whose answer holds only ok.
        // waitFor idles the main looper between checks and fails the test after five seconds, so
        // the !! below only ever sees a set result.
        Pool.asyncApi<PublicationResponse, Context>(PoolContext(context), request) { r, _ -> result = r }
        ReaderServer.waitFor { result != null }
        return result!!
    }

    @Test
    fun getParsesTheTypedAnswer() {
        val result = call(ApiRequest.builder("/v2/publication.get").setParams(mapOf("publication_id" to "21689")).build())
        assertTrue(result.error.toString(), result.ok)
        assertEquals(2, (result as PublicationResponse).publication.config?.profileVersion)
    }

    @Test
    fun postSendsTheParamsAsAForm() {
        val request = ApiRequest.builder("/v2/note.video.create").apply {
            method = Method.POST
            params = mapOf("note_id" to "5")
        }.build()
        assertTrue(call(request).ok)
        // buildUrl keeps POST params out of the URL (see the buildUrl test), so a GET of the same
        // URL returning note_id=5 shows the params travelled in the form body.
        val kept = OnlineApiConfig.client.newCall(okhttp3.Request.Builder().url(buildUrl(request)).build()).execute()
        assertEquals("note_id=5", kept.body!!.string())
    }

    @Test
    fun failuresBecomeErrorResults() {
        // No answer file exists for /v2/missing, so the request fails and comes back as an error
        // result.
        val missing = call(ApiRequest.builder("/v2/missing").build())
        assertFalse(missing.ok)
        assertEquals(ErrorInfo("network_error", "无法访问服务"), missing.error)
        server.server.close()
        // a port nothing listens on, so no connection kept open to the closed server is used again
        StandInServer.pointJvmAt("127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort })
        // With nothing listening, the connection itself fails, which gives a different message
        // from the unanswered path above.
        val unreachable = call(ApiRequest.builder("/v2/publication.get").build())
        assertEquals(ErrorInfo("network_error", "请求异常"), unreachable.error)
    }

    @Test
    fun buildUrl() {
        // A set account makes buildUrl add its token; the account is cleared at the end so that
        // other tests see none.
        AccountManager.instance.account.value = AccountInfo("secret", User(uid = 7))
        val url = buildUrl(ApiRequest.builder("/v2/publication.get").setParams(mapOf("publication_id" to "21689")).build()).toHttpUrl()
        // query(null) strips the query, so scheme, host and path are compared alone.
        assertEquals("https://api.reader.example/v2/publication.get", url.newBuilder().query(null).build().toString())
        assertEquals("life_android", url.queryParameter("platform"))
        assertEquals("21689", url.queryParameter("publication_id"))
        assertEquals("secret", url.queryParameter("token"))
        val post = ApiRequest.builder("/v2/note.video.create").apply { method = Method.POST; params = mapOf("note_id" to "5") }.build()
        assertNull(buildUrl(post).toHttpUrl().queryParameter("note_id"))
        // A URL given whole through setUrl comes back unchanged, with no platform or token, even
        // while the account is set.
        assertEquals("https://other.example/a", ApiRequest.Builder().setUrl("https://other.example/a").build().buildUrl())
        AccountManager.instance.account.value = null
    }
}
