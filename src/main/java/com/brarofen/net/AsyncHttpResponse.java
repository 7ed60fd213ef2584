/*
 * Holds the state of one HTTP response as it is filled in: status line, headers, body text or
 * exception, byte counts and a DownloadTracker of timing steps. Package-private setters are
 * written by the client and downloaders, and applications read the public getters.
 */
package com.brarofen.net;

import java.nio.charset.Charset;
import java.util.List;

public class AsyncHttpResponse {

	private int statusCode;
	private String protocol;
	private Headers headers = new Headers();
	private String result;
	private HttpException exception;

	private long received;
	/**
	 * -1 means the total size is not known yet.
	 */
	private long totalSize = -1;

	DownloadTracker tracker = new DownloadTracker();

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Compares the whole Transfer-Encoding value with chunked, ignoring case.
	 */
	public boolean isChunked() {
		String encoding = headers.get("Transfer-Encoding");
		return "chunked".equalsIgnoreCase(encoding);
	}

	/**
	 * Returns the charset parameter of Content-Type only when the platform supports it, otherwise
	 * null.
	 */
	public String getCharset() {
		Multimap props = Multimap.parseSemicolonDelimited(headers
				.get("Content-Type"));
		if (props != null) {
			String charset = props.getString("charset");
			if ((charset != null) && Charset.isSupported(charset)) {
				return charset;
			}
		}
		return null;
	}

	/**
	 * A missing or non-numeric Content-Length makes parseLong throw (null included), leaving the
	 * result at -1.
	 */
	long getContentLength() {
		long contentLength = -1;
		try {
			contentLength = Long.parseLong(headers.get("Content-Length"));
		} catch (Exception ex) {
		}
		return contentLength;
	}

	public Headers getHeaders() {
		return headers;
	}

	public String getResult() {
		return result;
	}

	void setResult(String result) {
		this.result = result;
	}

	public HttpException getException() {
		return exception;
	}

	void setException(HttpException exception) {
		this.exception = exception;
	}

	public long getReceived() {
		return received;
	}

	void setReceived(long received) {
		this.received = received;
	}

	public long getTotalSize() {
		return totalSize;
	}

	void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Clears status line and headers for the next hop; received, totalSize, result and tracker are
	 * kept.
	 */
	void redirectTo(String location) {
		protocol = null;
		statusCode = 0;
		headers = new Headers();
	}

	public List<TrackInfo> getTrackInfos() {
		return tracker.getInfos();
	}

}
