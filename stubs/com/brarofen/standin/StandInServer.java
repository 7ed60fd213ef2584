package com.brarofen.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's HTTP servers (api.example, account.brarofen.com, the log, update and
 * rules servers, the reader's API...), which can't be had here. One port on 127.0.0.1 takes plain
 * requests (the host from the Host header) and HTTP forward-proxy requests: absolute URLs, and
 * CONNECT for https, whose TLS it ends with a certificate for the host, signed by the local CA of
 * {@link StandInTls}.
 *
 * A request for http(s)://HOST/PATH is answered from the data folder given at start: GET gives the
 * last body posted to HOST/PATH, else the file DATA/HOST/PATH (bytes as stored, content type by
 * extension), else 404. POST keeps its body for HOST/PATH and answers with that file, or an empty
 * 200. The query never takes part. A GET with "Range: bytes=FROM-" gets the rest from FROM (206, or
 * 416 past the end); a file stored as PATH.gz answers a gzip-accepting GET for PATH, gzip-encoded.
 *
 * The account API (/v4/api/...) is a plain stand-in: it accepts the accounts listed in
 * DATA/accounts.properties (username=password) and refuses others. Register adds an account to that
 * file and a password change rewrites it; a signed-in account can change its nick or avatar, bind a
 * Sina account (oauth/sina with the Sina uid; an account bound so may then sign in by it) and unbind
 * it, and verify itself: verification/send (token = its wdj_auth, method tel or email) writes a code
 * to DATA/outbox/TELEPHONE-OR-EMAIL, verification/confirm takes that code, and verification/check
 * answers success once confirmed, else the ways to verify. A password-less register (type
 * oneKeyRegister, a telephone) adds the telephone with a password nobody is told, signs it in and
 * writes its activation code to DATA/outbox/TELEPHONE; bindAccount (account, password,
 * origin_password) gives the signed-in account that new name and password. Nick, avatar, bindings
 * and verification live as long as the server. It makes no billing answer: the member it gives carries no paid role.
 *
 * The reader's account calls (/v1/account.VERB) are a plain stand-in too: a phone listed in
 * DATA/accounts.properties (phone=code) gets a code (sendVerification) and signs in with that code
 * (auth); the token then fetches the account (get), changes its phone, binds another signed-in
 * account (bind), its name (updateName) and avatar (uploadAvatar, the multipart part "file", served
 * at /v1/avatar/UID). Every unlock and redeem code is refused; the user has no membership.
 *
 * The reader's list subscriptions (POST /v2/user.list.subscribe) are all kept, one a line.
 *
 * {@link #pointJvmAt} is the setting that sends the app's hosts here.
 */
public class StandInServer implements Closeable {

  /** Error code of a refused sign-in; 0 is success. */
  public static final int REFUSED = 1000001;
  /** Error codes of a call that needs a signed-in account, of an account to verify first, of a
   * username taken, of a wrong verification code and of a request missing what it needs. */
  public static final int PERMISSION_DENIED = 1000002;
  public static final int NEED_VERIFY = 1000004;
  public static final int USERNAME_EXISTS = 1000005;
  public static final int WRONG_CODE = 1000006;
  public static final int BAD_REQUEST = 1000007;

  private static final String ACCOUNT_API = "/v4/api/";
  private static final String READER_ACCOUNT = "/v1/account.";
  /** The reader's list subscriptions: each post is kept after those before it, one a line. */
  private static final String SUBSCRIBE = "/v2/user.list.subscribe";

  private final File data;
  private final ServerSocket serverSocket;
  private final Map<String, byte[]> posted = new ConcurrentHashMap<String, byte[]>();
  private final Map<String, String> postedTypes = new ConcurrentHashMap<String, String>();
  private final Map<String, String> signedIn = new ConcurrentHashMap<String, String>();
  /** username -> nick / avatar it set */
  private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<String, Map<String, String>>();
  /** username -> Sina uid bound, and when */
  private final Map<String, String> sinaUids = new ConcurrentHashMap<String, String>();
  private final Map<String, Long> sinaBindTimes = new ConcurrentHashMap<String, Long>();
  /** token/method -> verification code sent */
  private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
  private final Map<String, Boolean> verified = new ConcurrentHashMap<String, Boolean>();
  private final StandInTls tls;
  /** The connections open now, which close() ends too, so no client keeps one to a closed server. */
  private final Set<Socket> open = ConcurrentHashMap.newKeySet();

  public StandInServer(File data, int port) throws IOException {
    this.data = data;
    this.tls = new StandInTls();
    this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread accept = new Thread(new Runnable() {
      @Override
      public void run() {
        while (!serverSocket.isClosed()) {
          try {
            final Socket socket = serverSocket.accept();
            open.add(socket);
            Thread connection = new Thread(new Runnable() {
              @Override
              public void run() {
                serve(socket);
              }
            }, "stand-in connection");
            connection.setDaemon(true);
            connection.start();
          } catch (IOException e) {
            // closed
          }
        }
      }
    }, "stand-in server");
    accept.setDaemon(true);
    accept.start();
  }

  public int getPort() {
    return serverSocket.getLocalPort();
  }

  /** host:port of this server, the value {@link #pointJvmAt} takes. */
  public String getAddress() {
    return serverSocket.getInetAddress().getHostAddress() + ":" + getPort();
  }

  @Override
  public void close() throws IOException {
    serverSocket.close();
    for (Socket socket : open) {
      socket.close();
    }
  }

  /**
   * Points this JVM's traffic at the stand-in server at host:port: the JVM proxy for http and
   * https (HttpURLConnection, Volley, OkHttp, Apache's SystemDefaultHttpClient), "ripple.feedServer"
   * for the fixed feed addresses in Urls and "net.server" for the NIO client in com.brarofen.net;
   * and {@link #trustLocalCa}.
   */
  public static void pointJvmAt(String address) throws IOException {
    String host = address.substring(0, address.lastIndexOf(':'));
    String port = address.substring(address.lastIndexOf(':') + 1);
    System.setProperty("http.proxyHost", host);
    System.setProperty("http.proxyPort", port);
    System.setProperty("https.proxyHost", host);
    System.setProperty("https.proxyPort", port);
    System.setProperty("ripple.feedServer", address);
    System.setProperty("net.server", address);
    trustLocalCa();
  }

  /**
   * Makes the local CA the JVM's only trust anchor. The JVM's default TLS context keeps the trust
   * store it first saw, so this must come before any TLS (PointAtStandIn does it for the test run).
   */
  public static void trustLocalCa() throws IOException {
    System.setProperty("javax.net.ssl.trustStore", StandInTls.trustStore().getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", StandInTls.PASSWORD);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }

  /** Starts a server by hand: StandInServer DATA_FOLDER [PORT]. */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: StandInServer DATA_FOLDER [PORT]");
      System.exit(2);
    }
    StandInServer server = new StandInServer(new File(args[0]),
        args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("stand-in server on " + server.getAddress() + ", data " + args[0]
        + "; start the app with -Dstandin=" + server.getAddress());
    Thread.currentThread().join();
  }

  private void serve(Socket socket) {
    try {
      socket.setSoTimeout(60000);
      InputStream in = socket.getInputStream();
      OutputStream out = socket.getOutputStream();
      String tunnelHost = null;
      while (true) {
        Request request = Request.read(in, tunnelHost);
        if (request == null) {
          break;
        }
        if ("CONNECT".equals(request.method)) {
          tunnelHost = request.host;
          out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          out.flush();
          // The tunnel carries TLS for https: ended here with a certificate for its host.
          SSLSocket ssl = tls.serverSocket(socket, tunnelHost);
          socket = ssl;
          in = ssl.getInputStream();
          out = ssl.getOutputStream();
          continue;
        }
        if (request.expectContinue) {
          out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          out.flush();
        }
        request.readBody(in);
        Response response = answer(request);
        response.write(out, !"HEAD".equals(request.method));
        if (request.close) {
          break;
        }
      }
    } catch (Exception e) {
      // the client went away, or sent what this server does not read
    } finally {
      open.remove(socket);
      try {
        socket.close();
      } catch (IOException e) {
        // closing anyway
      }
    }
  }

  private Response answer(Request request) throws IOException {
    if (request.path == null || request.host == null || !request.host.matches("[a-z0-9.:-]+")
        || request.host.contains("..")) {
      return new Response(400, "text/plain", new byte[0]);
    }
    if (request.path.startsWith(ACCOUNT_API)) {
      Response response = signIn(request);
      if (response != null) {
        return response;
      }
    }
    if (request.path.startsWith(READER_ACCOUNT)) {
      Response response = readerAccount(request);
      if (response != null) {
        return response;
      }
    }
    String key = request.host + request.path;
    File file = new File(new File(data, request.host), request.path.substring(1));
    boolean stored = file.isFile();
    if ("POST".equals(request.method) || "PUT".equals(request.method)) {
      if (SUBSCRIBE.equals(request.path)) {
        posted.merge(key, request.body, (before, body) ->
            (new String(before, StandardCharsets.UTF_8) + "\n" + new String(body, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
      } else {
        posted.put(key, request.body);
      }
      postedTypes.put(key, request.contentType == null ? "application/octet-stream" : request.contentType);
      return stored ? new Response(200, contentType(file.getName()), Files.readAllBytes(file.toPath()))
          : new Response(200, "text/plain", new byte[0]);
    }
    byte[] body = posted.get(key);
    if (body != null) {
      return range(request, new Response(200, postedTypes.get(key), body));
    }
    if (stored) {
      return range(request,
          new Response(200, contentType(file.getName()), Files.readAllBytes(file.toPath())));
    }
    File gzipped = new File(file.getPath() + ".gz");
    String accept = request.headers.get("accept-encoding");
    if (gzipped.isFile() && accept != null && accept.contains("gzip")) {
      Response response =
          new Response(200, contentType(file.getName()), Files.readAllBytes(gzipped.toPath()));
      response.contentEncoding = "gzip";
      return response;
    }
    return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
  }

  /** A GET with "Range: bytes=FROM-" gets the bytes from FROM on (206), or 416 past the end. */
  private static Response range(Request request, Response whole) {
    String range = request.headers.get("range");
    if (!"GET".equals(request.method) || range == null || !range.matches("bytes=\\d+-")) {
      return whole;
    }
    long from = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
    int length = whole.body.length;
    if (from >= length) {
      Response response = new Response(416, "text/plain", new byte[0]);
      response.contentRange = "bytes */" + length;
      return response;
    }
    byte[] part = new byte[length - (int) from];
    System.arraycopy(whole.body, (int) from, part, 0, part.length);
    Response response = new Response(206, whole.contentType, part);
    response.contentRange = "bytes " + from + "-" + (length - 1) + "/" + length;
    return response;
  }

  /** The account API; null for the paths it does not stand for. */
  private synchronized Response signIn(Request request) throws IOException {
    String what = request.path.substring(ACCOUNT_API.length());
    Map<String, String> params = request.params();
    Properties accounts = accounts();
    if ("login".equals(what)) {
      String username = params.get("username");
      String password = username == null ? null : accounts.getProperty(username);
      if (password == null || !password.equals(params.get("password"))) {
        return json("{\"error\":" + REFUSED + ",\"msg\":\"wrong username or password\"}");
      }
      return signedInAs(username);
    }
    if ("register".equals(what) && "oneKeyRegister".equals(params.get("type"))) {
      String username = params.get("username");
      if (username == null || !username.matches("\\+?[0-9]+")) {
        return error(BAD_REQUEST, "telephone needed");
      }
      if (accounts.getProperty(username) != null) {
        return error(USERNAME_EXISTS, "username exists");
      }
      byte[] random = new byte[12];
      new SecureRandom().nextBytes(random);
      accounts.setProperty(username, Base64.getUrlEncoder().encodeToString(random));
      saveAccounts(accounts);
      sendCode("activate/" + username, username);
      return signedInAs(username);
    }
    if ("register".equals(what)) {
      String username = params.get("username");
      String password = params.get("password");
      if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
        return error(BAD_REQUEST, "username and password needed");
      }
      if (accounts.getProperty(username) != null) {
        return error(USERNAME_EXISTS, "username exists");
      }
      accounts.setProperty(username, password);
      saveAccounts(accounts);
      return signedInAs(username);
    }
    if ("findpassword".equals(what)) {
      String account = params.get("username");
      if (account == null || accounts.getProperty(account) == null) {
        return error(REFUSED, "no such account");
      }
      String code = String.format("%06d", new SecureRandom().nextInt(1000000));
      codes.put("reset/" + account, code);
      File outbox = new File(new File(data, "outbox"), account);
      outbox.getParentFile().mkdirs();
      Files.write(outbox.toPath(), code.getBytes(StandardCharsets.UTF_8));
      return json("{\"error\":0,\"msg\":\"\"}");
    }
    if ("resetpassword".equals(what)) {
      String account = params.get("username");
      String code = account == null ? null : codes.get("reset/" + account);
      if (code == null || !code.equals(params.get("passcode"))) {
        return error(WRONG_CODE, "wrong verification code");
      }
      String password = params.get("password");
      if (password == null || password.isEmpty()) {
        return error(BAD_REQUEST, "password needed");
      }
      codes.remove("reset/" + account);
      accounts.setProperty(account, password);
      saveAccounts(accounts);
      return json("{\"error\":0,\"msg\":\"\"}");
    }
    String username = signedIn(request);
    if ("oauth/sina".equals(what)) {
      String uid = params.get("uid");
      if (uid == null || uid.isEmpty() || params.get("access_token") == null) {
        return error(BAD_REQUEST, "no Sina token");
      }
      if (username != null) {
        sinaUids.put(username, uid);
        sinaBindTimes.put(username, System.currentTimeMillis());
        return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
      }
      for (Map.Entry<String, String> bound : sinaUids.entrySet()) {
        if (bound.getValue().equals(uid) && accounts.getProperty(bound.getKey()) != null) {
          return signedInAs(bound.getKey());
        }
      }
      return json("{\"error\":" + REFUSED + ",\"msg\":\"no account bound to this Sina account\"}");
    }
    if (what.startsWith("verification/")) {
      return verification(what.substring("verification/".length()), params);
    }
    if (username == null && ("profile".equals(what) || what.startsWith("profile/")
        || "social/unbind".equals(what))) {
      return error(PERMISSION_DENIED, "not signed in");
    }
    if ("activation/initialization".equals(what) || "activation/validation".equals(what)) {
      String account = params.get("account");
      if (account == null || accounts.getProperty(account) == null) {
        return error(REFUSED, "no such account");
      }
      if ("activation/initialization".equals(what)) {
        return sendCode("activate/" + account, account);
      }
      return takeCode("activate/" + account, params.get("code"));
    }
    if (username == null && ("modifypassword".equals(what) || what.startsWith("security/")
        || "needresetpassword".equals(what) || "completeProfile".equals(what)
        || what.startsWith("activation/"))) {
      return error(PERMISSION_DENIED, "not signed in");
    }
    if ("bindAccount".equals(what)) {
      if (username == null) {
        return error(PERMISSION_DENIED, "not signed in");
      }
      String account = params.get("account");
      String password = params.get("password");
      if (!accounts.getProperty(username).equals(params.get("origin_password"))) {
        return error(REFUSED, "wrong password");
      }
      if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
        return error(BAD_REQUEST, "account and password needed");
      }
      if (accounts.getProperty(account) != null) {
        return error(USERNAME_EXISTS, "username exists");
      }
      accounts.remove(username);
      accounts.setProperty(account, password);
      saveAccounts(accounts);
      for (Map.Entry<String, String> session : signedIn.entrySet()) {
        if (session.getValue().equals(username)) {
          session.setValue(account);
        }
      }
      rename(profiles, username, account);
      rename(sinaUids, username, account);
      rename(sinaBindTimes, username, account);
      rename(verified, username, account);
      return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(account) + "}");
    }
    if ("needresetpassword".equals(what)) {
      return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
    }
    if ("modifypassword".equals(what) || "security/modifypassword".equals(what)
        || "profile/password".equals(what)) {
      boolean checksOld = !"security/modifypassword".equals(what);
      if (checksOld && !accounts.getProperty(username).equals(params.get("old_password"))) {
        return error(REFUSED, "wrong password");
      }
      String password = params.get(checksOld ? "new_password" : "password");
      if (password == null || password.isEmpty()) {
        return error(BAD_REQUEST, "new password needed");
      }
      accounts.setProperty(username, password);
      saveAccounts(accounts);
      return json("{\"error\":0,\"msg\":\"\"}");
    }
    if ("completeProfile".equals(what)) {
      String nick = params.get("nick");
      if (nick == null || nick.isEmpty()) {
        return error(BAD_REQUEST, "nick needed");
      }
      profile(username).put("nick", nick);
      return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
    }
    if ("activation/telephone".equals(what)) {
      Response taken = takeCode("activate/" + username, params.get("passcode"));
      return taken.body.length > 0 && new String(taken.body, StandardCharsets.UTF_8)
          .startsWith("{\"error\":0") ? json("{\"error\":0,\"msg\":\"\",\"member\":"
          + member(username) + "}") : taken;
    }
    if ("profile".equals(what)) {
      return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
    }
    if ("profile/nick".equals(what) || "profile/avatar".equals(what)) {
      String value = params.get("value");
      if (value == null || value.isEmpty()) {
        return error(BAD_REQUEST, "value needed");
      }
      profile(username).put(what.substring("profile/".length()), value);
      return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
    }
    if ("social/unbind".equals(what)) {
      if ("SINA".equals(params.get("platid"))) {
        sinaUids.remove(username);
        sinaBindTimes.remove(username);
      }
      return json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
    }
    if ("logout".equals(what)) {
      if (username != null) {
        signedIn.remove(request.cookie("wdj_auth"));
      }
      return json("{\"error\":0,\"msg\":\"\"}");
    }
    return null;
  }

  /**
   * The reader's account calls (/v1/account.VERB, token in the query); null for the verbs it does
   * not stand for. A phone signs in with the code DATA/accounts.properties gives it (phone=code),
   * the token of an account API sign-in signs that account in (login);
   * unlock and redeem codes are all refused, and the user it answers has no membership.
   */
  private synchronized Response readerAccount(Request request) throws IOException {
    String verb = request.path.substring(READER_ACCOUNT.length());
    Map<String, String> params = request.params();
    String phone = params.get("phone");
    String code = phone == null ? null : accounts().getProperty(phone);
    if ("sendVerification".equals(verb)) {
      return code == null ? readerError("invalid_phone", "该手机号无法接收验证码") : json("{\"ok\":true}");
    }
    if ("auth".equals(verb) || "changePhone".equals(verb)) {
      if (code == null || !code.equals(params.get("verify"))) {
        return readerError("wrong_code", "验证码错误");
      }
    }
    if ("auth".equals(verb)) {
      String token = newToken();
      signedIn.put(token, phone);
      return json(readerAccount(token, phone));
    }
    if ("unlock".equals(verb)) {
      return readerError("invalid_code", "邀请码无效");
    }
    if ("redeem".equals(verb)) {
      return readerError("invalid_code", "兑换码无效");
    }
    String token = params.get("token");
    String username = token == null ? null : signedIn.get(token);
    if (!"changePhone".equals(verb) && !"bind".equals(verb) && !"get".equals(verb) && !"login".equals(verb)
        && !"updateName".equals(verb) && !"uploadAvatar".equals(verb)) {
      return null;
    }
    if (username == null) {
      return readerError("not_login", "请先登录");
    }
    Map<String, String> profile = profile(username);
    if ("changePhone".equals(verb)) {
      profile.put("phone", phone);
    } else if ("bind".equals(verb)) {
      String other = params.get("bind_token") == null ? null : signedIn.get(params.get("bind_token"));
      if (other == null) {
        return readerError("bind_failed", "绑定失败");
      }
      profile.put("openid", other);
    } else if ("updateName".equals(verb)) {
      String name = params.get("name");
      if (name == null || name.trim().isEmpty()) {
        return readerError("bad_request", "名字不能为空");
      }
      profile.put("nick", name);
    } else if ("uploadAvatar".equals(verb)) {
      String path = "/v1/avatar/" + (username.hashCode() & 0x7fffffff);
      posted.put(request.host + path, filePart(request));
      postedTypes.put(request.host + path, "image/png");
      profile.put("avatar", "https://" + request.host + path + "?v=" + System.nanoTime());
    }
    return json(readerAccount(token, username));
  }

  /** The answer of a reader account call: the token and the user signed in with it, no membership. */
  private String readerAccount(String token, String username) {
    Map<String, String> profile = profiles.get(username);
    String nick = profile != null && profile.get("nick") != null ? profile.get("nick") : username;
    String phone = profile != null && profile.get("phone") != null ? profile.get("phone") : username;
    String avatar = profile != null ? profile.get("avatar") : null;
    String openid = profile != null ? profile.get("openid") : null;
    return "{\"ok\":true,\"token\":" + quote(token) + ",\"user\":{\"uid\":" + (username.hashCode() & 0x7fffffff)
        + ",\"name\":" + quote(nick) + ",\"phone\":" + quote(phone)
        + (avatar != null ? ",\"avatar\":" + quote(avatar) : "")
        + (openid != null ? ",\"openid\":" + quote(openid) : "") + "}}";
  }

  private static Response readerError(String type, String message) {
    return json("{\"ok\":false,\"error\":{\"type\":" + quote(type) + ",\"message\":" + quote(message) + "}}");
  }

  /** The bytes of the multipart part "file" of the request's body (the whole body if none). */
  private static byte[] filePart(Request request) {
    String type = request.contentType == null ? "" : request.contentType;
    int at = type.indexOf("boundary=");
    if (at < 0) {
      return request.body;
    }
    String body = new String(request.body, StandardCharsets.ISO_8859_1);
    String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
    for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
      int start = part.indexOf("\r\n\r\n");
      if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
        String content = part.substring(start + 4, part.length() - 2);
        return content.getBytes(StandardCharsets.ISO_8859_1);
      }
    }
    return request.body;
  }

  /**
   * Verification of the account signed in with the token: check, send (the code goes to
   * DATA/outbox/TARGET), confirm.
   */
  private Response verification(String what, Map<String, String> params) throws IOException {
    String token = params.get("token");
    String username = token == null ? null : signedIn.get(token);
    if (username == null) {
      return error(PERMISSION_DENIED, "not signed in");
    }
    if ("check".equals(what)) {
      if (verified.containsKey(username)) {
        return json("{\"error\":0,\"msg\":\"\"}");
      }
      String telephone = target(username, "tel");
      String email = target(username, "email");
      StringBuilder ways = new StringBuilder();
      if (telephone != null) {
        ways.append("{\"type\":\"tel\",\"target\":")
            .append(quote(telephone.length() > 7
                ? telephone.substring(0, 3) + "****" + telephone.substring(telephone.length() - 4)
                : telephone)).append('}');
      }
      if (email != null) {
        ways.append(ways.length() > 0 ? "," : "").append("{\"type\":\"email\",\"target\":")
            .append(quote(email.charAt(0) + "***" + email.substring(email.indexOf('@'))))
            .append('}');
      }
      return json("{\"error\":" + NEED_VERIFY + ",\"msg\":\"account needs verification\","
          + "\"verificationGroups\":[{\"token\":" + quote(token) + ",\"verifications\":[" + ways
          + "]}]}");
    }
    String target = target(username, params.get("method"));
    if (target == null) {
      return error(BAD_REQUEST, "no such verification method");
    }
    String key = token + "/" + params.get("method");
    if ("send".equals(what)) {
      String code = String.format("%06d", new SecureRandom().nextInt(1000000));
      codes.put(key, code);
      File outbox = new File(new File(data, "outbox"), target);
      outbox.getParentFile().mkdirs();
      Files.write(outbox.toPath(), code.getBytes(StandardCharsets.UTF_8));
      return json("{\"error\":0,\"msg\":\"\"}");
    }
    if ("confirm".equals(what)) {
      String code = codes.get(key);
      if (code == null || !code.equals(params.get("code"))) {
        return error(WRONG_CODE, "wrong verification code");
      }
      codes.remove(key);
      verified.put(username, Boolean.TRUE);
      return json("{\"error\":0,\"msg\":\"\"}");
    }
    return null;
  }

  /** A new code for the key, written to DATA/outbox/TARGET. */
  private Response sendCode(String key, String target) throws IOException {
    String code = String.format("%06d", new SecureRandom().nextInt(1000000));
    codes.put(key, code);
    File outbox = new File(new File(data, "outbox"), target);
    outbox.getParentFile().mkdirs();
    Files.write(outbox.toPath(), code.getBytes(StandardCharsets.UTF_8));
    return json("{\"error\":0,\"msg\":\"\"}");
  }

  /** Success if the code is the one last sent for the key, which it uses up. */
  private Response takeCode(String key, String code) {
    String sent = codes.get(key);
    if (sent == null || !sent.equals(code)) {
      return error(WRONG_CODE, "wrong verification code");
    }
    codes.remove(key);
    return json("{\"error\":0,\"msg\":\"\"}");
  }

  /** The account's telephone (method tel) or email (method email), null if it has none. */
  private static String target(String username, String method) {
    boolean telephone = username.matches("\\+?[0-9]+");
    if ("tel".equals(method) && telephone || "email".equals(method) && !telephone) {
      return username;
    }
    return null;
  }

  /** A new sign-in token: 16 random bytes in hex. */
  private static String newToken() {
    byte[] random = new byte[16];
    new SecureRandom().nextBytes(random);
    StringBuilder token = new StringBuilder();
    for (byte b : random) {
      token.append(String.format("%02x", b & 0xff));
    }
    return token.toString();
  }

  private Response signedInAs(String username) throws IOException {
    String token = newToken();
    signedIn.put(token, username);
    Response response = json("{\"error\":0,\"msg\":\"\",\"member\":" + member(username) + "}");
    response.setCookie = "wdj_auth=" + token + "; Path=/";
    return response;
  }

  /** The nick, avatar and the rest the username set (a new, empty one at first). */
  private Map<String, String> profile(String username) {
    return profiles.computeIfAbsent(username, name -> new HashMap<String, String>());
  }

  private Properties accounts() throws IOException {
    Properties accounts = new Properties();
    File file = new File(data, "accounts.properties");
    if (file.isFile()) {
      InputStream in = new FileInputStream(file);
      try {
        accounts.load(in);
      } finally {
        in.close();
      }
    }
    return accounts;
  }

  private void saveAccounts(Properties accounts) throws IOException {
    OutputStream out = new FileOutputStream(new File(data, "accounts.properties"));
    try {
      accounts.store(out, null);
    } finally {
      out.close();
    }
  }

  private static Response error(int code, String message) {
    return json("{\"error\":" + code + ",\"msg\":" + quote(message) + "}");
  }

  private String signedIn(Request request) {
    String token = request.cookie("wdj_auth");
    if (token == null) {
      token = request.params().get("wdj_auth");
    }
    return token == null ? null : signedIn.get(token);
  }

  /** The account the app saves; no role, so nothing paid. */
  private static <V> void rename(Map<String, V> map, String from, String to) {
    V value = map.remove(from);
    if (value != null) {
      map.put(to, value);
    }
  }

  private String member(String username) {
    boolean telephone = username.matches("\\+?[0-9]+");
    Map<String, String> profile = profiles.get(username);
    String nick = profile != null && profile.get("nick") != null ? profile.get("nick") : username;
    String avatar = profile != null ? profile.get("avatar") : null;
    String sinaUid = sinaUids.get(username);
    return "{\"uid\":" + (username.hashCode() & 0x7fffffff)
        + ",\"username\":" + quote(username)
        + ",\"nick\":" + quote(nick)
        + (avatar != null ? ",\"avatar\":" + quote(avatar) : "")
        + ",\"email\":" + quote(telephone ? "" : username)
        + ",\"telephone\":" + quote(telephone ? username : "")
        + ",\"emailValidated\":" + !telephone
        + ",\"telephoneValidated\":" + telephone
        + ",\"registerSource\":" + quote(telephone ? "TELEPHONE" : "EMAIL")
        + ",\"complete\":true,\"needUpdatePassword\":false,\"trusted\":" + verified.containsKey(username)
        + ",\"socials\":[" + (sinaUid == null ? "" : "{\"platform\":\"SINA\",\"nick\":" + quote(sinaUid)
            + ",\"bindTime\":" + sinaBindTimes.get(username) + "}")
        + "]}";
  }

  private static String quote(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static Response json(String body) {
    return new Response(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
  }

  static String contentType(String name) {
    String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    if ("proto".equals(extension) || "pb".equals(extension)) {
      return "application/x-protobuf";
    } else if ("json".equals(extension)) {
      return "application/json; charset=utf-8";
    } else if ("html".equals(extension) || "htm".equals(extension)) {
      return "text/html; charset=utf-8";
    } else if ("js".equals(extension)) {
      return "application/javascript; charset=utf-8";
    } else if ("txt".equals(extension)) {
      return "text/plain; charset=utf-8";
    } else if ("xml".equals(extension)) {
      return "text/xml; charset=utf-8";
    } else if ("png".equals(extension)) {
      return "image/png";
    } else if ("jpg".equals(extension) || "jpeg".equals(extension)) {
      return "image/jpeg";
    } else if ("gif".equals(extension)) {
      return "image/gif";
    } else if ("webp".equals(extension)) {
      return "image/webp";
    } else if ("apk".equals(extension)) {
      return "application/vnd.android.package-archive";
    } else if ("m3u8".equals(extension)) {
      return "application/vnd.apple.mpegurl";
    } else if ("mp3".equals(extension)) {
      return "audio/mpeg";
    } else if ("mp4".equals(extension)) {
      return "video/mp4";
    }
    return "application/octet-stream";
  }

  /** One request as read off the connection. */
  static class Request {
    String method;
    String host;
    String path;
    String query;
    String contentType;
    boolean close;
    boolean expectContinue;
    byte[] body = new byte[0];
    private final Map<String, String> headers = new HashMap<String, String>();

    /** Reads the request line and headers; null at the end of the stream. */
    static Request read(InputStream in, String tunnelHost) throws IOException {
      String line = readLine(in);
      while (line != null && line.isEmpty()) {
        line = readLine(in);
      }
      if (line == null) {
        return null;
      }
      Request request = new Request();
      String[] parts = line.split(" ");
      request.method = parts[0];
      String target = parts.length > 1 ? parts[1] : "/";
      for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
        int colon = header.indexOf(':');
        if (colon > 0) {
          request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
              header.substring(colon + 1).trim());
        }
      }
      request.contentType = request.headers.get("content-type");
      request.close = "close".equalsIgnoreCase(request.headers.get("connection"))
          || (parts.length > 2 && "HTTP/1.0".equals(parts[2])
              && !"keep-alive".equalsIgnoreCase(request.headers.get("connection")));
      request.expectContinue = "100-continue".equalsIgnoreCase(request.headers.get("expect"));
      if ("CONNECT".equals(request.method)) {
        request.host = withoutPort(target).toLowerCase(Locale.ROOT);
        return request;
      }
      try {
        URI uri = new URI(target);
        if (uri.getHost() != null) {
          request.host = uri.getHost();
        } else if (request.headers.get("host") != null) {
          request.host = withoutPort(request.headers.get("host"));
        } else {
          request.host = tunnelHost;
        }
        if (request.host != null) {
          request.host = request.host.toLowerCase(Locale.ROOT);
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        request.path = path.startsWith("/") && !("/" + path + "/").contains("/../") ? path : null;
        request.query = uri.getRawQuery();
      } catch (Exception e) {
        request.path = null;
      }
      return request;
    }

    void readBody(InputStream in) throws IOException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
        while (true) {
          String size = readLine(in);
          int length = Integer.parseInt(size.split(";")[0].trim(), 16);
          if (length == 0) {
            while (!readLine(in).isEmpty()) {
              // trailers
            }
            break;
          }
          copy(in, body, length);
          readLine(in);
        }
      } else if (headers.get("content-length") != null) {
        copy(in, body, Integer.parseInt(headers.get("content-length")));
      }
      this.body = body.toByteArray();
    }

    /** Query parameters, then url-encoded form fields of the body. */
    Map<String, String> params() {
      Map<String, String> params = new HashMap<String, String>();
      addParams(params, query);
      if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
        addParams(params, new String(body, StandardCharsets.UTF_8));
      }
      return params;
    }

    String cookie(String name) {
      String cookies = headers.get("cookie");
      if (cookies != null) {
        for (String cookie : cookies.split(";")) {
          int equals = cookie.indexOf('=');
          if (equals > 0 && cookie.substring(0, equals).trim().equals(name)) {
            return cookie.substring(equals + 1).trim();
          }
        }
      }
      return null;
    }

    private static void addParams(Map<String, String> params, String encoded) {
      if (encoded == null || encoded.isEmpty()) {
        return;
      }
      for (String pair : encoded.split("&")) {
        int equals = pair.indexOf('=');
        try {
          params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
              equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        } catch (IllegalArgumentException e) {
          // not url-encoded
        } catch (IOException e) {
          // UTF-8 is always there
        }
      }
    }

    private static String withoutPort(String host) {
      if (host.startsWith("[")) {
        return host.substring(1, host.indexOf(']'));
      }
      int colon = host.lastIndexOf(':');
      return colon < 0 ? host : host.substring(0, colon);
    }

    private static void copy(InputStream in, OutputStream out, int length) throws IOException {
      byte[] buffer = new byte[8192];
      while (length > 0) {
        int read = in.read(buffer, 0, Math.min(buffer.length, length));
        if (read < 0) {
          throw new IOException("body cut short");
        }
        out.write(buffer, 0, read);
        length -= read;
      }
    }

    private static String readLine(InputStream in) throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      int c;
      while ((c = in.read()) >= 0 && c != '\n') {
        if (c != '\r') {
          line.write(c);
        }
      }
      if (c < 0 && line.size() == 0) {
        return null;
      }
      return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
  }

  /** One answer. */
  static class Response {
    final int code;
    final String contentType;
    final byte[] body;
    String setCookie;
    String contentRange;
    String contentEncoding;

    Response(int code, String contentType, byte[] body) {
      this.code = code;
      this.contentType = contentType;
      this.body = body;
    }

    void write(OutputStream out, boolean withBody) throws IOException {
      StringBuilder head = new StringBuilder();
      head.append("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : code == 404 ? " Not Found"
              : code == 206 ? " Partial Content" : code == 416 ? " Range Not Satisfiable" : " Bad Request")
          .append("\r\nContent-Type: ").append(contentType)
          .append("\r\nContent-Length: ").append(body.length);
      if (setCookie != null) {
        head.append("\r\nSet-Cookie: ").append(setCookie);
      }
      if (contentRange != null) {
        head.append("\r\nContent-Range: ").append(contentRange);
      }
      if (contentEncoding != null) {
        head.append("\r\nContent-Encoding: ").append(contentEncoding);
      }
      head.append("\r\n\r\n");
      out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
      if (withBody) {
        out.write(body);
      }
      out.flush();
    }
  }
}
