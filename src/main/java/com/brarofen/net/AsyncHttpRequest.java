/*
 * Describes one HTTP request: target Uri, method, a header set filled with defaults at
 * construction, and an optional body. Later headers, including Cookie and Referer, go through the
 * same Headers.set call as the defaults.
 */
package com.brarofen.net;

import android.net.Uri;

import com.brarofen.net.body.RequestBody;

public class AsyncHttpRequest {

	private final Uri uri;
	private final Method method;
	private final Headers headers;
	private RequestBody body;

	/**
	 * toString gives the token sent as the request method, so POST prints "POST".
	 */
	public enum Method {
		HEAD("HEAD"), 
		GET("GET"), 
		POST("POST");
		private String method;
		private Method(String method) {
			this.method = method;
		}
		public String toString() {
			return method;
		}
	}

	/**
	 * Uses GET when no method is given.
	 */
	public AsyncHttpRequest(Uri uri) {
		this(uri, Method.GET);
	}

	public AsyncHttpRequest(Uri uri, Method method) {
		this.uri = uri;
		this.method = method;
		this.headers = new Headers();
		setDefaultHeader();
	}

	public Uri getUri() {
		return uri;
	}

	public Method getMethod() {
		return method;
	}

	public Headers getHeaders() {
		return headers;
	}

	public void setHeader(String key, String value) {
		this.headers.set(key, value);
	}

	public void setCookie(String cookie) {
		setHeader("Cookie", cookie);
	}

	public void setReferer(String referer) {
		setHeader("Referer", referer);
	}

	public void setBody(RequestBody body) {
		this.body = body;
	}

	public RequestBody getBody() {
		return body;
	}

	/**
	 * Runs from the constructor, so every request starts with these four headers before any
	 * setHeader call.
	 */
	private void setDefaultHeader() {
		headers.set("Accept", "*/*");
		headers.set("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4,ja;q=0.2");
		headers.set("Connection", "keep-alive");
		headers.set("User-Agent", DownloadUtils.getDefaultUserAgent());
	}
	
}
