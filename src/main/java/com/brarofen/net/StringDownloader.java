/*
 * Collects the whole response body into a string. After the headers it sets up the in-memory
 * decoder, and on completion it stores the text as the result. On error it schedules a retry with
 * a growing delay or reports failure.
 */
package com.brarofen.net;

class StringDownloader extends HttpTransaction {

  public StringDownloader(AsyncHttpClient client, long id, AsyncHttpRequest request) {
    super(client, id, request);
  }

  @Override
  protected void receiveHeaderComplete() throws HttpException {
    this.client.sendMessage(4, this, 0L,
        this.response.getContentLength());
    prepareReceiveBodyToString();
  }

  @Override
  protected void onComplete() {
    response.setResult(getBodyString());
    this.client.sendMessage(7, this);
  }

  @Override
  protected void onError(boolean resume) {
    if (this.needRetry()) {
      this.lastRetryCount--;
      // The delay grows with each retry: 3000 ms after the first failure and 6000 ms after the
      // second.
      client.sendMessageDelayed(8, (DEFAULT_RETRY_COUNT - this.lastRetryCount) * 3000,
          this);
    } else {
      client.sendMessage(6, this);
    }

  }

  @Override
  protected HttpTransaction genRetryHttpTransaction() {
    StringDownloader downloader = new StringDownloader(client, id, request);
    downloader.lastRetryCount = this.lastRetryCount;
    return downloader;
  }
}
