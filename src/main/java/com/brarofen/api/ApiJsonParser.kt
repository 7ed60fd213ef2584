/*
 * Wraps one Gson set to read snake_case JSON keys into camelCase fields. It reads strings into any
 * type, and streams or OkHttp responses into ApiResult. parse reads an ApiResult and then re-reads
 * its untyped data as the requested type.
 */
package com.brarofen.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.Response
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * ApiResult.jsonParser: reads the API's JSON (snake_case keys) into ApiResult and the models.
 */
class ApiJsonParser {
    /**
     * With LOWER_CASE_WITH_UNDERSCORES, a field named versionCode matches the key version_code.
     */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    fun <T> adapter(type: Class<T>): TypeAdapter<T> = gson.getAdapter(type)

    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    fun <T : Any> fromJson(json: String?, type: KClass<T>): T = gson.fromJson(json, type.java)

    inline fun <reified T> decodeFromString(json: String): T = fromJson(json, T::class.java)

    operator fun invoke(stream: InputStream): ApiResult =
        gson.fromJson(InputStreamReader(stream, Charsets.UTF_8), ApiResult::class.java)

    /**
     * Reads the whole body into a string once. A response with no body throws at !!.
     */
    operator fun invoke(response: Response): ApiResult = fromJson(response.body!!.string(), ApiResult::class.java)

    /**
     * The result of a call whose payload is wanted: data holds the payload read as T.
     */
    inline fun <reified T> parse(json: String?): ApiResult = fromJson(json, ApiResult::class.java).apply {
        // Gson first leaves data as plain maps or lists. Turning it back into a tree and reading
        // it with the reified T gives a typed object: data {"article_id":"7"} with T as Article
        // gives articleId "7". Null data stays null.
        data = data?.let { gson.fromJson<T>(gson.toJsonTree(it), object : TypeToken<T>() {}.type) }
    }
}
