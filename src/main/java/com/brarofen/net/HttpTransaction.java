/*
 * Runs one HTTP/1.1 exchange over an AsyncSocket and restarts on the same object for redirects and
 * Range fallbacks. start resolves the host, picks a raw or TLS socket and connects. The listener
 * then sends the header, sends the body after each write completion, and feeds read bytes to
 * decode, which moves from the header state to the body state. Subclasses set contentDecoder in
 * receiveHeaderComplete and handle the outcome in onComplete and onError(boolean).
 */
package com.brarofen.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.brarofen.net.codec.ChunkDecoder;
import com.brarofen.net.codec.ContentDecoder;
import com.brarofen.net.codec.DataConsumer;
import com.brarofen.net.codec.IdentityDecoder;
import com.brarofen.net.codec.LengthDelimitedDecoder;
import com.brarofen.net.codec.ResponseDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.HashSet;
import java.util.Set;

abstract class HttpTransaction {
  private static enum State {
    READ_HEADER, READ_BODY
  }

  protected static final int DEFAULT_RETRY_COUNT = 2;
  /**
   * Idle limit measured against lastIOTime; with checks every five seconds, a stall is caught
   * between about 20 and 25 seconds.
   */
  private static final long TIME_OUT_DURATION = 20 * DateUtils.SECOND_IN_MILLIS;

  protected final AsyncHttpClient client;
  protected final AsyncHttpRequest request;
  private TimeoutChecker timeoutChecker;
  protected final long id;
  protected int lastRetryCount = DEFAULT_RETRY_COUNT;

  private long lastIOTime;
  private ResponseDecoder responseDecoder;
  protected AsyncHttpResponse response;
  /**
   * Null until a subclass sets it in receiveHeaderComplete; onDisconnect and the body state depend
   * on it.
   */
  protected ContentDecoder contentDecoder;

  protected Uri currentRequestUri;

  /**
   * Redirect targets seen so far; seeing one again ends the exchange as a redirect loop.
   */
  private final Set<String> redirectedUris = new HashSet<String>();

  private AsyncSocket socket;

  private State state;

  /**
   * Latches the first error so that only it is reported.
   */
  private boolean isError;

  public HttpTransaction(AsyncHttpClient client, long id, AsyncHttpRequest request) {
    this.client = client;
    this.request = request;
    this.id = id;

    this.timeoutChecker = new TimeoutChecker();
    this.response = new AsyncHttpResponse();
  }

  /**
   * The main-looper Handler only schedules; each check is posted to the NioService thread, where
   * the socket is used.
   */
  private class TimeoutChecker implements Runnable {
    private final long delayMillis = 5 * DateUtils.SECOND_IN_MILLIS;

    private Handler handler;

    public void start() {
      // A running chain is reused, so a restart does not start a second poll.
      if (handler == null) {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this, delayMillis);
      }
    }

    @Override
    public void run() {
      NioService.getService().post(new Runnable() {
        @Override
        public void run() {
          // socket becomes null after completion or error; clearing handler ends the chain and
          // lets a later start schedule again.
          if (socket != null) {
            timeoutCheck();
            handler.postDelayed(TimeoutChecker.this, delayMillis);
          } else {
            handler = null;
          }
        }
      });
    }
  }

  public void start() {
    start(request.getUri());
  }

  public void stop() {
    if (this.socket != null) {
      this.socket.close();
    }
  }

  public void cancel() {
    if (this.socket != null) {
      this.socket.close();
    }
  }

  long id() {
    return this.id;
  }

  AsyncHttpResponse response() {
    return this.response;
  }

  /**
   * A fresh header decoder and state are set for each attempt, so a restart parses a new status
   * line.
   */
  private void start(final Uri uri) {
    this.client.sendMessage(1, this, uri.toString());
    this.responseDecoder = new ResponseDecoder();
    this.currentRequestUri = uri;
    state = State.READ_HEADER;

    int port;
    InetSocketAddress connectAddress;

    // The "net.server" setting (host:port) sends every exchange there, as plain http.
    String server = System.getProperty("net.server");
    // E.g. net.server set to proxy:8080 splits at the last colon into host proxy and port 8080; a
    // missing colon or a bad port lands in the catch as INVALID_URL.
    try {
      port = DownloadUtils.getSchemePort(uri);
      connectAddress = server == null ? InetSocketAddress.createUnresolved(uri.getHost(), port)
          : InetSocketAddress.createUnresolved(server.substring(0, server.lastIndexOf(':')),
              Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
    } catch (Exception e) {
      onError(new HttpException(HttpException.Type.INVALID_URL, e));
      return;
    }

    AsyncSocket.Listener listener = new AsyncSocket.Listener() {

      @Override
      public void onConnected() {
        lastIOTime = SystemClock.uptimeMillis();
        client.sendMessage(3, HttpTransaction.this);
        sendRequestHeader();
      }

      @Override
      public void onError(HttpException exception) {
        HttpTransaction.this.onError(exception);
      }

      @Override
      public void onDisconnect() {
        // With an IdentityDecoder the disconnect is passed to decode as an empty buffer; with any
        // other decoder, or none yet, it is a socket error.
        if (contentDecoder != null && contentDecoder instanceof IdentityDecoder) {
          decode(ByteBuffer.allocate(0));
        } else {
          onError(new HttpException(HttpException.Type.SOCKET_IO_ERROR, "socket disconnect"));
        }
      }

      @Override
      public void onWriteComplete() {
        lastIOTime = SystemClock.uptimeMillis();
        sendRequestBody();
      }

      @Override
      public void onReadData(ByteBuffer buffer) {
        lastIOTime = SystemClock.uptimeMillis();
        // Flip to read what the socket filled; compact keeps unconsumed bytes, such as a partial
        // header, at the front for the next read.
        buffer.flip();
        decode(buffer);
        buffer.compact();
      }
    };

    // Any scheme other than "http" is treated as TLS, unless the setting above is given.
    if (server != null || "http".equals(uri.getScheme().toLowerCase())) {
      socket = new AsyncRawSocket(listener);
    } else {
      socket = new AsyncSSLSocket(listener, currentRequestUri.getHost(), port);
    }

    // resolve ip
    InetAddress[] addressList;
    try {
      // Blocking lookup on the calling thread; only the first address is tried.
      addressList = InetAddress.getAllByName(connectAddress.getHostName());
      if (addressList == null || addressList.length == 0) {
        throw new UnknownHostException("no addresses for host");
      } else {
        lastIOTime = SystemClock.uptimeMillis();
        client.sendMessage(2, this, addressList[0]
            .getHostAddress());
        // The port comes from connectAddress, so it is the net.server port when that setting is
        // given.
        connect(new InetSocketAddress(addressList[0], connectAddress.getPort()));
      }
    } catch (UnknownHostException e) {
      onError(new HttpException(HttpException.Type.RESOLVE_IP_FAILED, e));
    } catch (SecurityException e) {
      onError(new HttpException(HttpException.Type.RESOLVE_IP_FAILED, e));
    }
  }

  /**
   * sizeFlag drops the Range headers so the server is asked for the whole resource again. The
   * response read so far is dropped, so the new status line is read as such.
   */
  protected void restart(final Uri uri, boolean sizeFlag) {
    if (sizeFlag) {
      this.request.getHeaders().remove("Range");
      this.request.getHeaders().remove("Accept-Ranges");
    }
    this.response.redirectTo(uri.toString());
    this.socket.close();
    start(uri);
  }

  /**
   * Polling starts with the connect attempt, so a connect that never finishes is caught as
   * CONNECTION_TIMEOUT.
   */
  private void connect(final InetSocketAddress address) {
    socket.connect(address);
    timeoutChecker.start();
  }

  private void sendRequestHeader() {
    // Host stays the request URI's host even when net.server changes where the connection goes.
    this.request.getHeaders().set("Host", currentRequestUri.getHost());

    // Only POST gets these headers; a POST with no body sends Content-Length 0.
    if (this.request.getMethod() == AsyncHttpRequest.Method.POST) {
      if (this.request.getBody() != null) {
        try {
          this.request.getHeaders().set("Content-Length",
              String.valueOf(this.request.getBody().getContentLength()));
        } catch (IOException e) {
          onError(new HttpException(HttpException.Type.REQUEST_BODY_ERROR, e));
          return;
        }
        this.request.getHeaders().set("Content-Type", this.request.getBody().getContentType());
      } else {
        this.request.getHeaders().set("Content-Length", String.valueOf(0));
      }
    }

    // Encoded with the platform default charset into an exactly sized buffer, then flipped for
    // writing.
    byte[] headerBytes = this.request.getHeaders().toPrefixString(requestLine(this.request))
        .getBytes();
    ByteBuffer head = ByteBuffer.allocate(headerBytes.length);
    head.put(headerBytes);
    head.flip();

    this.socket.write(head);
  }

  /**
   * Called on every write completion, including the header's; each call writes what getData
   * returns and writes nothing once it has no bytes left.
   */
  private void sendRequestBody() {
    if (request.getBody() != null) {
      ByteBuffer packet = null;

      try {
        packet = request.getBody().getData();
      } catch (IOException e) {
        onError(new HttpException(HttpException.Type.REQUEST_BODY_ERROR, e));
        return;
      }

      if (packet.hasRemaining()) {
        socket.write(packet);
      }
    }
  }

  protected void onProgress() {
    this.client.sendMessage(5, this, this.contentDecoder
        .received());
  }

  private void decode(ByteBuffer buffer) {
    switch (this.state) {
    case READ_HEADER:
      try {
        this.responseDecoder.decode(buffer, this.response);
      } catch (IOException e) {
        onError(new HttpException(HttpException.Type.NOT_HTTP, e));
        return;
      }

      // Incomplete headers wait for more data. False from handleHeaders means the exchange
      // restarted, finished or failed, so no body is read here.
      if (this.responseDecoder.isComplete()) {
        if (handleHeaders()) {

          try {
            receiveHeaderComplete();
          } catch (HttpException e) {
            onError(e);
            return;
          }

          this.state = State.READ_BODY;
        } else {
          return;
        }
      } else {
        return;
      }
      // the rest of the buffer already belongs to the body
    case READ_BODY:
      try {
        this.contentDecoder.decode(buffer);
        // Progress is sent after every decode call, with the decoder's received count.
        onProgress();
      } catch (HttpException e) {
        onError(e);
        return;
      }
      if (this.contentDecoder.isComplete()) {
        completeResponse();
      }
    }
  }

  /**
   * E.g. path /a/b and query x=1 give the target /a/b?x=1; an empty path becomes /.
   */
  private String requestLine(AsyncHttpRequest request) {
    String path = currentRequestUri.getEncodedPath();
    if (path == null || path.length() == 0) {
      path = "/";
    }

    String query = currentRequestUri.getEncodedQuery();
    if (query != null && query.length() != 0) {
      path = path + "?" + query;
    }

    return String.format("%s %s HTTP/1.1", request.getMethod().toString(), path);
  }

  /**
   * 
   * @return true 当且仅当需要在当前连接上继续读取响应体
   */
  protected boolean handleHeaders() {
    // A 200 to a ranged request carries the whole resource, so the request is repeated without
    // Range.
    if (this.response.getStatusCode() == 200) {
      if (this.request.getHeaders().get("Range") != null) {
        restart(currentRequestUri, true);
        return false;
      }
    } else if (this.response.getStatusCode() == 301 || this.response.getStatusCode() == 302
        || this.response.getStatusCode() == 307) { // Redirect
      String location = this.response.getHeaders().get("Location");
      if (location != null) {
        Uri uri;
        try {
          uri = Uri.parse(URI.create(currentRequestUri.toString()).resolve(location).toString());
        } catch (IllegalArgumentException e) {
          uri = Uri.parse(location);
        }
        if (!redirectedUris.add(uri.toString())) {
          onError(new HttpException(HttpException.Type.NOT_HTTP, "redirect loop"));
          return false;
        }
        this.response.redirectTo(uri.toString());
        restart(uri, false);
        return false;
      } else {
        onError(new HttpException(HttpException.Type.NOT_HTTP, "no location"));
        return false;
      }
    } else if (this.response.getStatusCode() == 416) {
      if (this.request.getHeaders().get("Range") != null) {
        restart(currentRequestUri, true);
        return false;
      }
    }

    // HEAD 请求收到响应头后需要立刻触发完成
    this.response.setTotalSize(this.response.getContentLength());
    if (this.request.getMethod() == AsyncHttpRequest.Method.HEAD) {
      completeResponse();
      return false;
    }

    // Other statuses, e.g. 404, also read their body; completeResponse turns them into
    // BAD_RESPONSE with the body text as the result.
    return true;
  }

  /**
   * Null until prepareReceiveBodyToString runs; until then getBodyString returns null.
   */
  private ByteArrayOutputStream bodyStream;

  /**
   * Chunked takes precedence over Content-Length; a response with neither is refused with
   * UNSUPPORT_TRANSFER_ENCODING.
   */
  protected void prepareReceiveBodyToString() throws HttpException {
    bodyStream = new ByteArrayOutputStream();
    final WritableByteChannel channel = Channels.newChannel(bodyStream);
    DataConsumer dataConsumer = new DataConsumer() {

      @Override
      public void onData(ByteBuffer buffer) throws IOException {
        channel.write(buffer);
      }
    };

    if (this.response.isChunked()) {
      this.contentDecoder = new ChunkDecoder(dataConsumer);
    } else if (this.response.getContentLength() > -1) {
      this.contentDecoder = new LengthDelimitedDecoder(dataConsumer, 0, this.response
          .getContentLength());
    } else {
      throw new HttpException(HttpException.Type.UNSUPPORT_TRANSFER_ENCODING, "Identity NOT Support");
    }
  }

  protected String getBodyString() {
    if (bodyStream == null) {
      return null;
    } else {
      // A missing or unknown charset falls back to the platform default.
      String encoding = this.response.getCharset();
      if (encoding == null) {
        return new String(bodyStream.toByteArray());
      } else {
        try {
          return new String(bodyStream.toByteArray(), encoding);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          return new String(bodyStream.toByteArray());
        }
      }
    }
  }

  protected abstract void onError(boolean resume);

  protected abstract void receiveHeaderComplete() throws HttpException;

  protected abstract void onComplete();

  /**
   * Closes and clears the socket, which also ends the timeout poll, then stores the exception and
   * passes the resume flag on.
   */
  protected void onError(HttpException exception) {
    if (!isError) {
      isError = true;

      boolean resume = true;

      // getType returns an ordinal, hence the comparison with ordinal(); chunk and download I/O
      // errors clear resume, and all other types keep it.
      if (exception.getType() == HttpException.Type.CHUNK_ERROR.ordinal()) {
        resume = false;
      } else if (exception.getType() == HttpException.Type.DOWNLOAD_IO_ERROR.ordinal()) {
        resume = false;
      }

      if (socket != null) {
        socket.close();
        socket = null;
      }

      this.response.setException(exception);
      onError(resume);
    }
  }

  /**
   * E.g. a 404 gives false; a 503 gives true while lastRetryCount is above zero.
   */
  protected boolean needRetry() {
    return !(this.response.getStatusCode() >= 400 && this.response.getStatusCode() < 500)
        && this.lastRetryCount > 0;
  }

  /**
   * Only 200 and 206 complete; any other status becomes BAD_RESPONSE and keeps the body text as
   * the result.
   */
  private void completeResponse() {
    this.socket.close();
    this.socket = null;

    if (this.response.getStatusCode() != 200 && this.response.getStatusCode() != 206) {
      response.setResult(getBodyString());
      onError(new HttpException(HttpException.Type.BAD_RESPONSE, String.valueOf(this.response
          .getStatusCode())));
    } else {
      onComplete();
    }
  }

  /**
   * E.g. a lastIOTime of 1000 and a current time of 21500 exceed 20000: TRANSPORT_TIMEOUT if
   * connected, else CONNECTION_TIMEOUT.
   */
  private void timeoutCheck() {
    if (SystemClock.uptimeMillis() - lastIOTime > TIME_OUT_DURATION) {
      onError(new HttpException(socket.isConnected() ? HttpException.Type.TRANSPORT_TIMEOUT
          : HttpException.Type.CONNECTION_TIMEOUT, "Timeout"));
    }
  }

  protected abstract HttpTransaction genRetryHttpTransaction();
}
