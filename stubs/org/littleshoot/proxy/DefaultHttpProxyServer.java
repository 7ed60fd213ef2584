/*
 * Forwards HTTP requests and CONNECT tunnels on Netty 3, with the cache manager consulted before
 * any request goes upstream and given each encoded response. LittleProxy keeps its connection to
 * each host open and reuses it for later requests. Here every forwarded request opens a new
 * upstream connection. The request is sent with Connection: close, and that connection is closed
 * after its one response.
 */
package org.littleshoot.proxy;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * Stand-in for LittleProxy's HTTP proxy server (the Netty 3 version the app was written against,
 * which no registry serves as the app calls it). A plain HTTP forward proxy on Netty 3: each
 * request is first offered to the {@link ProxyCacheManager} ({@code returnCacheHit}); otherwise it
 * is sent on to its host, or to the chained proxy when one is given, and the whole response is
 * handed to {@code cache} as it is encoded for the client, which gets the bytes {@code cache}
 * returns. CONNECT opens a tunnel to its host (through the chained proxy when one is given).
 * Other requests that name no absolute http url (origin-form paths) and miss the cache are refused.
 */
public class DefaultHttpProxyServer implements HttpProxyServer {

  private static final int MAX_CONTENT = 64 * 1024 * 1024;

  private final InetSocketAddress address;
  private final ProxyCacheManager cacheManager;
  private final InetSocketAddress chainProxy;
  private final ChannelGroup channels = new DefaultChannelGroup("proxy");
  private ChannelFactory serverFactory;
  private ChannelFactory clientFactory;

  /**
   * @param chainProxy the proxy requests are sent on to, or null to reach each host directly
   */
  public DefaultHttpProxyServer(String host, int port, ProxyCacheManager cacheManager,
      InetSocketAddress chainProxy) {
    this.address = new InetSocketAddress(host, port);
    this.cacheManager = cacheManager;
    this.chainProxy = chainProxy;
  }

  /**
   * Binds the port; throws Netty's ChannelException when it is taken.
   */
  public void start() {
    serverFactory = new NioServerSocketChannelFactory(newPool(), newPool());
    clientFactory = new NioClientSocketChannelFactory(newPool(), newPool());
    ServerBootstrap bootstrap = new ServerBootstrap(serverFactory);
    bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
      @Override
      public ChannelPipeline getPipeline() {
        return Channels.pipeline(new HttpRequestDecoder(), new HttpChunkAggregator(MAX_CONTENT),
            new CachingResponseEncoder(), new InboundHandler());
      }
    });
    try {
      channels.add(bootstrap.bind(address));
    } catch (RuntimeException e) {
      release();
      throw e;
    }
  }

  @Override
  public void stop() {
    channels.close().awaitUninterruptibly();
    release();
  }

  private void release() {
    serverFactory.releaseExternalResources();
    clientFactory.releaseExternalResources();
  }

  private static ExecutorService newPool() {
    return Executors.newCachedThreadPool(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "http-proxy");
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  private static void closeOnFlush(Channel channel) {
    if (channel.isConnected()) {
      channel.write(ChannelBuffers.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
    }
  }

  /**
   * Encodes responses for the client and passes the encoded bytes through the cache manager; the
   * request they answer is the channel's attachment.
   */
  private class CachingResponseEncoder extends HttpResponseEncoder {
    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg)
        throws Exception {
      Object encoded = super.encode(ctx, channel, msg);
      if (msg instanceof HttpResponse && encoded instanceof ChannelBuffer) {
        return cacheManager.cache((HttpRequest) channel.getAttachment(), (HttpResponse) msg, msg,
            (ChannelBuffer) encoded);
      }
      return encoded;
    }
  }

  private class InboundHandler extends SimpleChannelUpstreamHandler {

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
      channels.add(e.getChannel());
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
      final Channel inbound = e.getChannel();
      final HttpRequest request = (HttpRequest) e.getMessage();
      inbound.setAttachment(request);
      if (cacheManager.returnCacheHit(request, inbound)) {
        return;
      }
      if (request.getMethod() == HttpMethod.CONNECT) {
        tunnel(inbound, request.getUri());
        return;
      }
      final URI uri;
      try {
        uri = new URI(request.getUri());
      } catch (URISyntaxException ex) {
        refuse(inbound, HttpResponseStatus.BAD_REQUEST);
        return;
      }
      if (!"http".equalsIgnoreCase(uri.getScheme())
          || uri.getHost() == null) {
        refuse(inbound, HttpResponseStatus.NOT_FOUND);
        return;
      }
      final HttpRequest upstreamRequest = new DefaultHttpRequest(request.getProtocolVersion(),
          request.getMethod(), chainProxy != null ? request.getUri() : pathOf(uri));
      for (Map.Entry<String, String> header : request.getHeaders()) {
        upstreamRequest.addHeader(header.getKey(), header.getValue());
      }
      upstreamRequest.removeHeader("Proxy-Connection");
      upstreamRequest.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
      upstreamRequest.setContent(request.getContent());

      ClientBootstrap client = new ClientBootstrap(clientFactory);
      client.setPipelineFactory(new ChannelPipelineFactory() {
        @Override
        public ChannelPipeline getPipeline() {
          return Channels.pipeline(new HttpClientCodec(), new HttpChunkAggregator(MAX_CONTENT),
              new OutboundHandler(inbound, request));
        }
      });
      InetSocketAddress target = chainProxy != null ? chainProxy
          : new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
      client.connect(target).addListener(new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) {
          if (future.isSuccess()) {
            future.getChannel().write(upstreamRequest);
          } else {
            refuse(inbound, HttpResponseStatus.BAD_GATEWAY);
          }
        }
      });
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
      closeOnFlush(e.getChannel());
    }

    /**
     * CONNECT host:port: the bytes go both ways unread between the client and the host (or the
     * chained proxy, asked for the same tunnel, whose answer the client gets).
     */
    private void tunnel(final Channel inbound, final String hostAndPort) {
      int colon = hostAndPort.lastIndexOf(':');
      InetSocketAddress target;
      try {
        target = chainProxy != null ? chainProxy : new InetSocketAddress(
            hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1)));
      } catch (RuntimeException ex) {
        refuse(inbound, HttpResponseStatus.BAD_REQUEST);
        return;
      }
      inbound.setReadable(false);
      ClientBootstrap client = new ClientBootstrap(clientFactory);
      client.setPipelineFactory(new ChannelPipelineFactory() {
        @Override
        public ChannelPipeline getPipeline() {
          return Channels.pipeline(new RelayHandler(inbound));
        }
      });
      client.connect(target).addListener(new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) {
          if (!future.isSuccess()) {
            refuse(inbound, HttpResponseStatus.BAD_GATEWAY);
            return;
          }
          Channel outbound = future.getChannel();
          ChannelPipeline pipeline = inbound.getPipeline();
          while (pipeline.getLast() != null) {
            pipeline.removeLast();
          }
          pipeline.addLast("relay", new RelayHandler(outbound));
          String head = chainProxy != null
              ? "CONNECT " + hostAndPort + " HTTP/1.1\r\nHost: " + hostAndPort + "\r\n\r\n"
              : "HTTP/1.1 200 Connection established\r\n\r\n";
          ChannelBuffer bytes = ChannelBuffers.copiedBuffer(head, StandardCharsets.US_ASCII);
          (chainProxy != null ? outbound : inbound).write(bytes);
          inbound.setReadable(true);
        }
      });
    }

    private String pathOf(URI uri) {
      String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
      return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
    }

    private void refuse(Channel inbound, HttpResponseStatus status) {
      HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
      response.setHeader(HttpHeaders.Names.CONTENT_LENGTH, "0");
      response.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
      inbound.write(response).addListener(ChannelFutureListener.CLOSE);
    }
  }

  /** Writes what one channel reads to the other, and closes the other when it closes. */
  private static class RelayHandler extends SimpleChannelUpstreamHandler {
    private final Channel other;

    RelayHandler(Channel other) {
      this.other = other;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
      other.write(e.getMessage());
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
      closeOnFlush(other);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
      e.getChannel().close();
    }
  }

  /**
   * Hands the host's whole response to the client channel, closing it afterwards unless both sides
   * keep the connection alive.
   */
  private static class OutboundHandler extends SimpleChannelUpstreamHandler {
    private final Channel inbound;
    private final HttpRequest request;

    OutboundHandler(Channel inbound, HttpRequest request) {
      this.inbound = inbound;
      this.request = request;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
      HttpResponse response = (HttpResponse) e.getMessage();
      ChannelFuture write = inbound.write(response);
      if (!HttpHeaders.isKeepAlive(request) || !HttpHeaders.isKeepAlive(response)) {
        write.addListener(ChannelFutureListener.CLOSE);
      }
      e.getChannel().close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
      e.getChannel().close();
      closeOnFlush(inbound);
    }
  }
}
