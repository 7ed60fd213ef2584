/*
 * A resumable file download built on HttpTransaction. start chooses between resuming and starting
 * over, and receiveHeaderComplete opens the cache file and picks a body decoder. Each decoded
 * buffer is appended and counted in info.received, and onComplete moves the finished file into
 * place. stop saves progress. cancel discards it. onError keeps or discards it, then either
 * schedules a retry or reports failure through the client's messages.
 */
package com.brarofen.net;

import com.brarofen.net.codec.ChunkDecoder;
import com.brarofen.net.codec.DataConsumer;
import com.brarofen.net.codec.IdentityDecoder;
import com.brarofen.net.codec.LengthDelimitedDecoder;
import com.brarofen.net.db.DBOperator;
import com.brarofen.net.db.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Receives a body into a file. The bytes go to the cache file beside it
 * ({@link DownloadUtils#getCachePath}) and the file takes its place when complete; an unfinished
 * download of the same URL into the same file goes on from the cache file's end (a Range request),
 * with its state kept by {@link DBOperator}.
 */
class FileDownloader extends HttpTransaction {

  private final File path;
  private final File cacheFile;
  /**
   * Shared progress record: start loads or creates it, the decoder's consumer raises received, and
   * receiveHeaderComplete, stop and onError store it.
   */
  private DownloadInfo info;
  private FileChannel channel;

  public FileDownloader(AsyncHttpClient client, long id, AsyncHttpRequest request, File path) {
    super(client, id, request);
    this.path = path;
    this.cacheFile = new File(DownloadUtils.getCachePath(path.getPath()));
  }

  @Override
  public void start() {
    String url = request.getUri().toString();
    DBOperator db = client.getDbOperator();
    info = db.query(path.getPath());
    // Resumes only when a row exists for this path, the row is for the same URL, and the cache
    // file holds bytes. The file's real length sets the offset, not the stored count. For example,
    // a 4096-byte cache file sends Range: bytes=4096-.
    if (info != null && url.equals(info.url) && cacheFile.length() > 0) {
      info.received = cacheFile.length();
      request.setHeader("Range", "bytes=" + info.received + "-");
    } else {
      info = new DownloadInfo();
      info.url = url;
      info.path = path.getPath();
      // A fresh start removes any Range header left on the request, which retries reuse, so the
      // server sends the whole body.
      request.getHeaders().remove("Range");
    }
    super.start();
  }

  @Override
  public void stop() {
    super.stop();
    closeFile();
    // Saves after stopping, so the stored count covers every byte already written.
    client.getDbOperator().save(info);
  }

  @Override
  public void cancel() {
    super.cancel();
    closeFile();
    // Drops both the partial file and its row, so a later start for this path begins at byte 0.
    cacheFile.delete();
    client.getDbOperator().delete(path.getPath());
  }

  @Override
  protected void receiveHeaderComplete() throws HttpException {
    // Only a 206 goes on from the cache file; any other answer is the whole body again.
    long offset = response.getStatusCode() == 206 ? info.received : 0;
    // A 206 Content-Length counts only the remaining bytes, so the total is offset plus length;
    // for example, offset 4096 and length 1000 store 5096. A length below 0 is unknown and is
    // stored as -1.
    long length = response.getContentLength();
    try {
      cacheFile.getParentFile().mkdirs();
      // Appends when resuming and truncates otherwise, so a full reply overwrites stale cache
      // bytes.
      channel = new FileOutputStream(cacheFile, offset > 0).getChannel();
    } catch (IOException e) {
      throw new HttpException(HttpException.Type.DOWNLOAD_IO_ERROR, e);
    }
    // Resets received to the offset actually used, which is 0 when the server ignored the Range.
    info.received = offset;
    info.contentLength = length < 0 ? -1 : offset + length;
    client.getDbOperator().save(info);
    client.sendMessage(4, this, offset, info.contentLength);

    DataConsumer consumer = new DataConsumer() {
      @Override
      public void onData(ByteBuffer data) throws IOException {
        // received grows by all remaining bytes at once; the loop repeats because a single channel
        // write may take only part of them.
        info.received += data.remaining();
        while (data.hasRemaining()) {
          channel.write(data);
        }
      }
    };
    // Chunked encoding is checked before length. The length decoder gets the absolute range from
    // offset to offset plus length.
    if (response.isChunked()) {
      contentDecoder = new ChunkDecoder(consumer);
    } else if (length > -1) {
      contentDecoder = new LengthDelimitedDecoder(consumer, offset, offset + length);
    } else {
      contentDecoder = new IdentityDecoder(consumer);
    }
  }

  @Override
  protected void onComplete() {
    closeFile();
    // Deletes any old file at path before the rename. If the move still fails, the row stays and
    // onError takes over.
    path.delete();
    if (!cacheFile.renameTo(path)) {
      onError(new HttpException(HttpException.Type.DOWNLOAD_IO_ERROR, "cannot move to " + path));
      return;
    }
    client.getDbOperator().delete(path.getPath());
    client.sendMessage(7, this);
  }

  @Override
  protected void onError(boolean resume) {
    closeFile();
    // With resume, the cache file stays and progress is saved for the next try; otherwise the file
    // and its row both go, so the retry starts over.
    if (resume) {
      client.getDbOperator().save(info);
    } else {
      cacheFile.delete();
      client.getDbOperator().delete(path.getPath());
    }
    // The delay grows by 3000 ms with each retry used. If lastRetryCount starts at
    // DEFAULT_RETRY_COUNT, the first retry waits 3000 ms and the second 6000 ms.
    if (needRetry()) {
      lastRetryCount--;
      client.sendMessageDelayed(8, (DEFAULT_RETRY_COUNT - lastRetryCount) * 3000, this);
    } else {
      client.sendMessage(6, this);
    }
  }

  @Override
  protected HttpTransaction genRetryHttpTransaction() {
    // The new downloader shares request and path and keeps the remaining retry count. Its start
    // reloads the saved row to decide whether to resume.
    FileDownloader downloader = new FileDownloader(client, id, request, path);
    downloader.lastRetryCount = lastRetryCount;
    return downloader;
  }

  private void closeFile() {
    // Set to null after closing, so stop, cancel, onError and onComplete can each call closeFile
    // without closing twice.
    if (channel != null) {
      try {
        channel.close();
      } catch (IOException e) {
        // the bytes written so far stay
      }
      channel = null;
    }
  }
}
