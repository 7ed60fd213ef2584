package com.brarofen.standin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's hosts reach the stand-in server through the JVM setting it makes (plain HttpURLConnection:
 * no client code of the app is in the build yet), http and https, under the Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void servesStoredFilesKeepsPostsAndSignsInListedAccountsOnly() throws Exception {
    File data = folder.getRoot();
    byte[] feed = {8, 1, 18, 3, 'a', 'p', 'p'};
    write(new File(data, "api.example/api/v2/feed.proto"), feed);
    write(new File(data, "accounts.properties"), "alice@mail.example=secret\n".getBytes(StandardCharsets.UTF_8));
    StandInServer server = new StandInServer(data, 0);
    try {
      StandInServer.pointJvmAt(server.getAddress());

      HttpURLConnection get = open("http://api.example/api/v2/feed.proto?udid=1", null);
      assertEquals("application/x-protobuf", get.getContentType());
      assertArrayEquals(feed, read(get));
      assertEquals(404, open("http://api.example/api/v2/today.proto", null).getResponseCode());

      byte[] log = "rows".getBytes(StandardCharsets.UTF_8);
      assertEquals(200, open("http://log.example/muce/data/proxy?gzip=true", log).getResponseCode());
      assertArrayEquals(log, read(open("http://log.example/muce/data/proxy", null)));

      HttpURLConnection refused = open("https://account.brarofen.com/v4/api/login",
          "username=alice%40mail.example&password=guess".getBytes(StandardCharsets.UTF_8));
      assertTrue(new String(read(refused), StandardCharsets.UTF_8)
          .startsWith("{\"error\":" + StandInServer.REFUSED + ","));
      assertEquals(null, refused.getHeaderField("Set-Cookie"));

      HttpURLConnection login = open("https://account.brarofen.com/v4/api/login",
          "username=alice%40mail.example&password=secret".getBytes(StandardCharsets.UTF_8));
      assertTrue(new String(read(login), StandardCharsets.UTF_8).contains("\"error\":0,"));
      assertTrue(login.getHeaderField("Set-Cookie").matches("wdj_auth=[0-9a-f]+;.*"));
    } finally {
      server.close();
    }
  }

  private static HttpURLConnection open(String url, byte[] post) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    if (post != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = connection.getOutputStream();
      out.write(post);
      out.close();
    }
    return connection;
  }

  private static byte[] read(HttpURLConnection connection) throws IOException {
    InputStream in = connection.getInputStream();
    try {
      return in.readAllBytes();
    } finally {
      in.close();
    }
  }

  private static void write(File file, byte[] bytes) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), bytes);
  }
}
