package com.brarofen.api

/**
 * The article the server made of an added link.
 */
class AddArticleResponse : ApiResult() {
    var article: Article = Article()

    class Article(val articleId: String? = null)
}
